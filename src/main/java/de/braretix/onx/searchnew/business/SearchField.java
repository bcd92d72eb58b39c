package de.braretix.onx.searchnew.business;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A field of the Solr index; query fields are searched by the free text search with their boost factor.
 */
public interface SearchField {

  /**
   * The Solr name of a field; null stays null.
   */
  Function<SearchField, String> TO_FIELD_NAME = new Function<SearchField, String>() {
    @Override
    @CheckForNull
    public String apply(@CheckForNull final SearchField input) {
      return input != null ? input.getFieldName() : null;
    }
  };

  /**
   * True for the fields a user may name in a search term.
   */
  Predicate<SearchField> FILTER_SEARCHABLE_FIELD = new Predicate<SearchField>() {
    @Override
    public boolean apply(@CheckForNull final SearchField input) {
      // A null field is never searchable. Otherwise the allowed-field visitor decides, and its
      // Boolean answer is unboxed here.
      return input != null && input.accept(AllowedFieldSearchVisitor.INSTANCE).booleanValue();
    }
  };

  /**
   * The name the field has in the Solr index and in queries.
   */
  @Nonnull
  String getFieldName();

  /**
   * True if the free text search looks into this field.
   */
  boolean isQueryField();

  /**
   * Boost of the field in the free text search (1 for fields that are no query fields).
   */
  @Nonnull
  Float getBoostFactor();

  <T> T accept(@Nonnull SearchFieldVisitor<T> visitor);
}
