/*
 * Lists the navigation tokens, each tied to a fixed token string. Strings are converted back to
 * constants through a lookup map built once at class load, and code dispatches on a constant
 * through a visitor. Each constant overrides accept to call its own Visitor method. Code that
 * handles tokens therefore implements Visitor instead of a switch, and any concrete visitor fails
 * to compile when a constant and its method are added.
 */
package de.braretix.onx.common.shared.util;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Token strings must stay distinct: the lookup map is built with Guava uniqueIndex, which throws
 * IllegalArgumentException on a duplicate key and would make the enum fail to initialise.
 */
public enum HistoryToken {
  SETTINGS("settings") {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitSettings(this);
    }
  },
  ALBUMS("albums") {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitAlbums(this);
    }
  },
  MDL_DOCUMENT("mdldocument") {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitMdlDocument(this);
    }
  },
  MDL_ALBUM("mdlalbum") {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitMdlAlbum(this);
    }
  },
  MDL_IMAGE("mdlimage") {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitMdlImage(this);
    }
  },
  CONFIG_ENTITY("config_entity") {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitConfigEntity(this);
    }
  },
  INFO("info") {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitInfo(this);
    }
  },
  FRIENDS("friends") {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitFriends(this);
    }
  },
  START("start") {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitStart(this);
    }
  },
  PROFILE("profile") {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitProfile(this);
    }
  },
  SEARCH_TEXT("searchtext") {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitSearchText(this);
    }
  },

  CONFIG_SURVEY("config_survey") {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitConfigSurvey(this);
    }
  },

  SURVEY("survey") {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitSurvey(this);
    }
  },

  ENTITY("entity") {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitEntity(this);
    }
  },
  /**
   * The string here is listing, not a form of the constant name, so fromString with listing
   * returns ALL_ENTITIES.
   */
  ALL_ENTITIES("listing") {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitAllEntities(this);
    }
  },

  ENTITY_VERSION_COMPARE("entityVersionCompare") {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitEntityVersionCompare(this);
    }
  },

  WIKI_EDITOR_VERSIONS("wikiEditorVersions") {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitWikiEditorVersions(this);
    }
  },

  WORKSTREAM_ITEM("workstreamitem") {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitWorkstreamItem(this);
    }
  },
  /**
   * Also returned by fromString for a null value.
   */
  HOME("") {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitHome(this);
    }
  },
  MODIFY_DEFAULT_ENTITY_DESIGN("modifyDefaultDesign") {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitModifyDefaultEntityDesign(this);
    }
  },
  /**
   * Dispatches to visitMyDraftEntities; the method and constant names differ here.
   */
  MY_DRAFTS("myDrafts") {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitMyDraftEntities(this);
    }
  },
  DRIVE_PREVIEW("drivePreview") {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitDrivePreview(this);
    }
  },
  /**
   * Being declared last, this constant also comes last in values() and in the lookup map's
   * iteration order.
   */
  SUPER_ADMIN_FUNCTIONS("superAdminFunctions") {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitSuperAdminFunctions(this);
    }
  };

  /**
   * This null-tolerant key extractor is used to build the lookup map. It is declared before
   * TRANSLATE_MAP because static fields initialise in textual order, and the map needs this
   * function to be set already.
   */
  public static final Function<HistoryToken, String> TOKEN_ID_FUNC = new Function<HistoryToken, String>() {
    @Override
    public String apply(final HistoryToken input) {
      return input != null ? input.getToken() : null;
    }
  };

  /**
   * Enum constants are built before any static field, so values() is complete here; the map keeps
   * declaration order and maps each token string to its constant.
   */
  private static final ImmutableMap<String, HistoryToken> TRANSLATE_MAP = Maps.uniqueIndex(ImmutableSet.copyOf(HistoryToken.values()), TOKEN_ID_FUNC);

  private final String _tokenId;

  private HistoryToken(@Nonnull final String tokenId) {
    _tokenId = tokenId;
  }

  @Nonnull
  public String getToken() {
    return _tokenId;
  }

  /**
   * Null means HOME; otherwise the value is trimmed and looked up case-sensitively, so " survey "
   * gives SURVEY, while "Survey" or an unknown string gives null.
   */
  @CheckForNull
  public static HistoryToken fromString(@Nullable final String value) {
    if (value == null) {
      return HOME;
    }
    return TRANSLATE_MAP.get(value.trim());
  }

  /**
   * Double-dispatch entry: calling token.accept(visitor) runs the visitor method for that constant
   * and returns its result.
   */
  @Nonnull
  public abstract <T> T accept(@Nonnull Visitor<T> visitor);

  /**
   * Has one method per constant, each receiving the constant itself; results are declared non-null
   * and parameters default to non-null.
   */
  @ParametersAreNonnullByDefault
  public interface Visitor<T> {
    @Nonnull
    T visitSettings(HistoryToken historyToken);

    @Nonnull
    T visitMyDraftEntities(HistoryToken historyToken);

    @Nonnull
    T visitHome(HistoryToken historyToken);

    /**
     * The one method DefaultHistoryTokenVisitor leaves abstract.
     */
    @Nonnull
    T visitSuperAdminFunctions(HistoryToken historyToken);

    @Nonnull
    T visitWorkstreamItem(HistoryToken historyToken);

    @Nonnull
    T visitWikiEditorVersions(HistoryToken historyToken);

    @Nonnull
    T visitEntity(HistoryToken historyToken);

    @Nonnull
    T visitAllEntities(HistoryToken historyToken);

    @Nonnull
    T visitEntityVersionCompare(HistoryToken historyToken);

    @Nonnull
    T visitSurvey(HistoryToken historyToken);

    @Nonnull
    T visitConfigSurvey(HistoryToken historyToken);

    @Nonnull
    T visitSearchText(HistoryToken historyToken);

    @Nonnull
    T visitProfile(HistoryToken historyToken);

    @Nonnull
    T visitStart(HistoryToken historyToken);

    @Nonnull
    T visitFriends(HistoryToken historyToken);

    @Nonnull
    T visitInfo(HistoryToken historyToken);

    @Nonnull
    T visitConfigEntity(HistoryToken historyToken);

    @Nonnull
    T visitMdlImage(HistoryToken historyToken);

    @Nonnull
    T visitMdlAlbum(HistoryToken historyToken);

    @Nonnull
    T visitMdlDocument(HistoryToken historyToken);

    @Nonnull
    T visitAlbums(HistoryToken historyToken);

    @Nonnull
    T visitModifyDefaultEntityDesign(HistoryToken historyToken);

    @Nonnull
    T visitDrivePreview(HistoryToken historyToken);
  }
}
