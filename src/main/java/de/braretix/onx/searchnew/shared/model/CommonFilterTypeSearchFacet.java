/*
 * Value object for a facet that counts hits per filter type, optionally narrowed to one person's
 * content. It answers true for every filter type and for searches without one, so it is requested
 * in every search, and it ignores the configuration provider it is given. Equality and hash use
 * both fields, while the facet name uses only the filter type.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Counts the hits of one filter type; in "my content" contexts only the content of the given person.
 */
public class CommonFilterTypeSearchFacet implements FilterTypeSearchFacet {

  private static final long serialVersionUID = 1L;

  private FilterType _filterType;

  private PersonId _restrictedMyContextUser;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  CommonFilterTypeSearchFacet() {
    super();
  }

  /**
   * Neither argument is null-checked; a null filter type surfaces only when getFacetName
   * dereferences it.
   */
  public CommonFilterTypeSearchFacet(@Nonnull final FilterType filterType, @Nullable final PersonId restrictedMyContextUser) {
    _filterType = filterType;
    _restrictedMyContextUser = restrictedMyContextUser;
  }

  @Override
  public FilterType getFilterType() {
    return _filterType;
  }

  /**
   * The person whose content is counted; null to count across all persons.
   */
  @CheckForNull
  public PersonId getRestrictedMyContextUser() {
    return _restrictedMyContextUser;
  }

  @Override
  public String getFacetName() {
    // Only the filter type's name goes in, so for a type named EVENT the facet is
    // "filterType_EVENT" whether or not a person restricts it.
    return "filterType_" + _filterType.getName();
  }

  @Override
  public Predicate<FilterType> applyForFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
    return Predicates.alwaysTrue();
  }

  @Override
  public boolean applyWithoutFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
    return true;
  }

  @Override
  public <T> T accept(final Visitor<T> visitor) {
    return visitor.visit(this);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_filterType, _restrictedMyContextUser);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    // Comparing exact classes means an instance of a subclass never equals an instance of this
    // class, even when the fields are equal.
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    final CommonFilterTypeSearchFacet other = (CommonFilterTypeSearchFacet) obj;
    return Objects.equal(_filterType, other._filterType) && Objects.equal(_restrictedMyContextUser, other._restrictedMyContextUser);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("filterType", _filterType)
        .add("restrictedMyContextUser", _restrictedMyContextUser).toString();
  }
}
