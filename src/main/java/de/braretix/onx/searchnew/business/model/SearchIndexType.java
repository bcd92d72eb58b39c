/*
 * Lists the kinds of reindexing an item can need, and routes each constant to its own visitor
 * method so callers handle every kind through one interface. Adding a constant forces an accept
 * implementation, and adding a Visitor method forces every visitor to handle it. The queue DAO
 * stores these constants by name, so renaming one changes what is written to and matched in the
 * queue table.
 */
package de.braretix.onx.searchnew.business.model;

import javax.annotation.Nonnull;

/**
 * What to (re)index of an item: everything, or only the fields that depend on one kind of change.
 */
public enum SearchIndexType {

  /**
   * ALL is the index type the queue DAO writes for its full-index inserts of profiles, microblogs
   * and entity types.
   */
  ALL {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitAll();
    }
  },

  VISIBILITIES {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitVisibilities();
    }
  },

  PARENTS {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitParents();
    }
  },

  ENTITIES_MEMBERSHIP {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitEntitiesMembership();
    }
  },

  ENTITIES_ADMIN {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitEntitiesAdmin();
    }
  },

  COMMENTS {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitComments();
    }
  },

  SUBSCRIBERS {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitSubscribers();
    }
  },

  EXPIRATION {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitExpiration();
    }
  },

  MODIFY_DATE {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitModifyDate();
    }
  },

  PATH {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitPath();
    }
  };

  /**
   * Visitor over the index types.
   */
  public interface Visitor<T> {

    T visitAll();

    T visitVisibilities();

    T visitParents();

    T visitEntitiesMembership();

    T visitEntitiesAdmin();

    T visitComments();

    T visitSubscribers();

    T visitExpiration();

    T visitModifyDate();

    T visitPath();
  }

  /**
   * Each constant overrides this with a single visitor call and returns whatever that visitor
   * method returns.
   */
  public abstract <T> T accept(@Nonnull Visitor<T> visitor);
}
