package de.braretix.onx.searchnew.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.searchnew.business.SearchField;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One term of a search string: the text, and the field the term names ("field:text"), if any.
 */
public final class SearchTermModel {

  /**
   * The field a term names; null for terms without field.
   */
  public static final Function<SearchTermModel, SearchField> TO_SEARCH_FIELD = new Function<SearchTermModel, SearchField>() {
    @Override
    @CheckForNull
    public SearchField apply(@CheckForNull final SearchTermModel input) {
      // A null input, or a term without field, both give null.
      return input != null ? input.getFieldName() : null;
    }
  };

  private final SearchField _fieldName;

  private final String _term;

  /**
   * A null field makes this an unqualified term. There is no equals here, so instances compare by
   * identity.
   */
  public SearchTermModel(@Nullable final SearchField fieldName, @Nonnull final String term) {
    _fieldName = fieldName;
    _term = term;
  }

  /**
   * The field the term is searched in; null to search all query fields.
   */
  @CheckForNull
  public SearchField getFieldName() {
    return _fieldName;
  }

  @Nonnull
  public String getTerm() {
    return _term;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("fieldName", _fieldName).add("term", _term).toString();
  }
}
