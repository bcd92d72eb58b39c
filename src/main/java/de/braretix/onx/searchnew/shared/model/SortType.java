package de.braretix.onx.searchnew.shared.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Sort orders of search results. The id is used in history tokens, the sort criteria is the Solr "sort"
 * parameter.
 */
public enum SortType {

  /**
   * Ids appear in history tokens, so each must stay unique and unchanged. getById matches on the
   * id, not on the ordinal. Equal scores fall back to the newest modification.
   */
  RELEVANCE(1L, "score desc, modify_date desc") {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitRelevance();
    }
  },

  ACTIVITY(2L, "modify_date desc") {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitActivity();
    }
  },

  ALPHABETICAL(3L, "name_sort asc") {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitAlphabetical();
    }
  },

  /**
   * Items with the same start date are ordered by their end date.
   */
  TIME_ASCENDING(4L, "start_date asc, end_date asc") {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitTimeAscending();
    }
  },

  TIME_DESCENDING(5L, "start_date desc, end_date desc") {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitTimeDescending();
    }
  },

  PUBLICATION_DATE(6L, "publication_date desc, modify_date desc") {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitPublicationDate();
    }
  },

  /**
   * Ascending, so the item expiring soonest comes first. Equal expiration dates fall back to the
   * newest modification.
   */
  EXPIRATION_DATE(7L, "expiration_date asc, modify_date desc") {
    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitExpirationDate();
    }
  };

  /**
   * Visitor over the sort types.
   */
  public interface Visitor<T> {

    T visitActivity();

    T visitAlphabetical();

    T visitRelevance();

    T visitTimeAscending();

    T visitTimeDescending();

    T visitPublicationDate();

    T visitExpirationDate();
  }

  private final long _id;

  private final String _sortCriteria;

  SortType(final long id, @Nonnull final String sortCriteria) {
    _id = id;
    _sortCriteria = sortCriteria;
  }

  /**
   * Each constant calls its own visit method, so a new constant needs a new Visitor method.
   */
  public abstract <T> T accept(@Nonnull Visitor<T> visitor);

  public long getId() {
    return _id;
  }

  /**
   * The value of the Solr "sort" parameter for this sort type.
   */
  @Nonnull
  public String getSortCriteria() {
    return _sortCriteria;
  }

  /**
   * Sort type with the given id; null or an unknown id give null.
   */
  @CheckForNull
  public static SortType getById(@Nullable final Long id) {
    // Checked first because id.longValue() below would throw on null.
    if (id == null) {
      return null;
    }
    // Scans in declaration order, so if two constants shared an id the first declared would win.
    for (final SortType sortType : values()) {
      if (sortType._id == id.longValue()) {
        return sortType;
      }
    }
    return null;
  }
}
