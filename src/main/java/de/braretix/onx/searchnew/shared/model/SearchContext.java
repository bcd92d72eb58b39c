package de.braretix.onx.searchnew.shared.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Where a search looks: the whole platform, one entity (with or without its sub entities), or the content
 * related to one person ("my content" and its narrower variants).
 */
public enum SearchContext {

  ENTIRE_PLATFORM(false) {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitEntirePlatform();
    }
  },

  ENTITY(false) {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitEntity();
    }
  },

  ENTITY_AND_SUBENTITIES(false) {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitEntityAndSubEntities();
    }
  },

  MY_CONTENT(true) {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitMyContent();
    }
  },

  ADMIN(true) {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitAdmin();
    }
  },

  MEMBER(true) {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitMember();
    }
  },

  SUBSCRIPTION(true) {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitSubscription();
    }
  };

  /**
   * Visitor over the search contexts.
   */
  public interface Visitor<T> {

    T visitEntirePlatform();

    T visitSubscription();

    T visitMember();

    T visitAdmin();

    T visitMyContent();

    T visitEntity();

    T visitEntityAndSubEntities();
  }

  private final boolean _myContentContext;

  /**
   * True marks the person related contexts, for which SearchContextFacet needs a person instead of
   * an entity.
   */
  SearchContext(final boolean myContentContext) {
    _myContentContext = myContentContext;
  }

  /**
   * Abstract, so every constant must give its own body. A new constant also needs a matching
   * Visitor method.
   */
  public abstract <T> T accept(@Nonnull Visitor<T> visitor);

  /**
   * True for the contexts of content related to a person (my content, admin, member, subscription).
   */
  public boolean isMyContentContext() {
    return _myContentContext;
  }

  /**
   * Context with the given name; null or an unknown name give null.
   */
  @CheckForNull
  public static SearchContext getByName(@Nullable final String name) {
    if (name == null) {
      return null;
    }
    // Matches the exact constant name, case sensitive. Unlike valueOf, an unknown name gives null
    // instead of throwing.
    for (final SearchContext context : values()) {
      if (context.name().equals(name)) {
        return context;
      }
    }
    return null;
  }
}
