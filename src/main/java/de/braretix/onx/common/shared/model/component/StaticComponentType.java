/*
 * A fixed set of built-in component types. Each constant overrides accept to call exactly one
 * ComponentTypeVisitor callback, so a visitor such as the CSS one picks its answer per constant
 * without a switch. The name, the SQL string and the result of create all come from the constant
 * itself. create ignores its parameter and returns the same constant, and the NameAndParam pair is
 * built once per constant with a null parameter. ENTITY_COMPONENTS names a subset of the
 * constants.
 */
package de.braretix.onx.common.shared.model.component;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.NameAndParam;

import javax.annotation.Nonnull;

public enum StaticComponentType implements ComponentType, ComponentTypeCreator<StaticComponentType> {
  /**
   * Callback names do not always match constant names: ALBUMS dispatches to visitAlbum. A new
   * constant needs its own callback in ComponentTypeVisitor.
   */
  ALBUMS {
    @Override
    public <R> R accept(final ComponentTypeVisitor<R> visitor) {
      return visitor.visitAlbum();
    }
  },

  WORKSTREAM {
    @Override
    public <R> R accept(final ComponentTypeVisitor<R> visitor) {
      return visitor.visitWorkstream();
    }
  },

  PROFILE_FRIENDS {
    @Override
    public <R> R accept(final ComponentTypeVisitor<R> visitor) {
      return visitor.visitProfileFriends();
    }
  },

  LOGO {
    @Override
    public <R> R accept(final ComponentTypeVisitor<R> visitor) {
      return visitor.visitLogo();
    }
  },

  CALENDAR_SHEET {
    @Override
    public <R> R accept(final ComponentTypeVisitor<R> visitor) {
      return visitor.visitCalendarSheet();
    }
  },

  RANDOM_MEMBERS {
    @Override
    public <R> R accept(final ComponentTypeVisitor<R> visitor) {
      return visitor.visitRandomMembers();
    }
  },

  ADMIN_LIST {
    @Override
    public <R> R accept(final ComponentTypeVisitor<R> visitor) {
      return visitor.visitAdminList();
    }
  },

  WIKI_EDITOR {
    @Override
    public <R> R accept(final ComponentTypeVisitor<R> visitor) {
      return visitor.visitWikiEditor();
    }
  },

  DOCUMENT {
    @Override
    public <R> R accept(final ComponentTypeVisitor<R> visitor) {
      return visitor.visitDocument();
    }
  },

  /**
   * One of the four constants left out of ENTITY_COMPONENTS, together with PROFILE_FRIENDS,
   * HIERARCHY and TOP_NEWS.
   */
  @SuppressWarnings("deprecation")
  TEMP_DOCUMENT {
    @Override
    public <R> R accept(@Nonnull final ComponentTypeVisitor<R> visitor) {
      return visitor.visitTempDocument();
    }
  },

  INFO_WIDGET {
    @Override
    public <R> R accept(final ComponentTypeVisitor<R> visitor) {
      return visitor.visitInfoWidget();
    }
  },

  SURVEY {
    @Override
    public <R> R accept(final ComponentTypeVisitor<R> visitor) {
      return visitor.visitSurvey();
    }
  },

  RAW_EDITOR1 {
    @Override
    public <R> R accept(final ComponentTypeVisitor<R> visitor) {
      return visitor.visitRawEditor1();
    }
  },

  RAW_EDITOR2 {
    @Override
    public <R> R accept(final ComponentTypeVisitor<R> visitor) {
      return visitor.visitRawEditor2();
    }
  },

  RAW_EDITOR3 {
    @Override
    public <R> R accept(final ComponentTypeVisitor<R> visitor) {
      return visitor.visitRawEditor3();
    }
  },

  RAW_EDITOR4 {
    @Override
    public <R> R accept(final ComponentTypeVisitor<R> visitor) {
      return visitor.visitRawEditor4();
    }
  },

  MULTI_WIKI {
    @Override
    public <R> R accept(final ComponentTypeVisitor<R> visitor) {
      return visitor.visitMultiWiki();
    }
  },

  HIERARCHY {
    @Override
    public <R> R accept(final ComponentTypeVisitor<R> visitor) {
      return visitor.visitHierarchy();
    }
  },

  CONTENT_BUTTONS {
    @Override
    public <R> R accept(final ComponentTypeVisitor<R> visitor) {
      return visitor.visitContentButtons();
    }
  },

  TOP_NEWS {
    @Override
    public <R> R accept(final ComponentTypeVisitor<R> visitor) {
      return visitor.visitTopNews();
    }
  };

  /**
   * Holds 16 of the 20 constants. Membership is fixed by this list, so a new constant is not
   * included unless it is added here. Guava's ImmutableSet keeps this listing order when iterated.
   */
  public static final ImmutableSet<StaticComponentType> ENTITY_COMPONENTS = ImmutableSet.of(ALBUMS, WORKSTREAM, LOGO, CALENDAR_SHEET,
                                                                                            RANDOM_MEMBERS, ADMIN_LIST, StaticComponentType.WIKI_EDITOR, StaticComponentType.DOCUMENT,
                                                                                            INFO_WIDGET,
                                                                                            SURVEY, RAW_EDITOR1, RAW_EDITOR2, RAW_EDITOR3, RAW_EDITOR4, MULTI_WIKI, CONTENT_BUTTONS);
  /**
   * Created for each constant during its construction, pairing the constant with a null parameter;
   * getNameAndParam returns this same object on every call.
   */
  private final NameAndParam _nameAndParam = new NameAndParam(this, null);

  @Override
  public String getName() {
    return name();
  }

  @Override
  public StaticComponentType create(final String paramter) {
    return this;
  }

  @Override
  public NameAndParam getNameAndParam() {
    return _nameAndParam;
  }

  @Override
  public String getSqlString() {
    // Same as getName, the enum constant name, so renaming a constant changes both values.
    return name();
  }
}
