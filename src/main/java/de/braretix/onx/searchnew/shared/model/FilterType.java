package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Predicate;

import de.braretix.onx.common.shared.model.Type;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A kind of search result the user can filter on: one of the static filter types or one entity type.
 */
public interface FilterType extends Serializable {

  /**
   * True for the filter types of entities.
   */
  Predicate<FilterType> IS_ENTITY_TYPE = new Predicate<FilterType>() {
    @Override
    public boolean apply(@CheckForNull final FilterType input) {
      // instanceof is false for null, so a null input gives false without a separate check; static
      // filter types never match.
      return input instanceof EntityFilterType;
    }
  };

  /**
   * Name of the filter type as used in history tokens and settings.
   */
  @Nonnull
  String getName();

  /**
   * The type of the indexed documents this filter selects; its name is the value of the Solr field "type".
   */
  @Nonnull
  Type getType();

  <T> T accept(@Nonnull FilterTypeVisitor<T> visitor);
}
