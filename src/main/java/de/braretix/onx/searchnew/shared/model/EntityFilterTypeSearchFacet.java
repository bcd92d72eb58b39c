/*
 * Value object for a filter type facet of one entity filter type, optionally narrowed to one
 * person and split by a count type. The two-argument constructor uses
 * FilterTypeCountType.STANDARD, so callers needing other counts must build one facet per count
 * type. Like CommonFilterTypeSearchFacet, it applies to every filter type and to searches without
 * one, ignoring the configuration provider.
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
 * Counts the hits of one entity filter type; for entity types with a duration separately for the past and
 * the upcoming entities.
 */
public class EntityFilterTypeSearchFacet implements FilterTypeSearchFacet {

  private static final long serialVersionUID = 1L;

  private EntityFilterType _filterType;

  private PersonId _restrictedMyContextUser;

  private FilterTypeCountType _countType;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  EntityFilterTypeSearchFacet() {
    super();
  }

  public EntityFilterTypeSearchFacet(@Nonnull final EntityFilterType filterType, @Nullable final PersonId restrictedMyContextUser) {
    this(filterType, restrictedMyContextUser, FilterTypeCountType.STANDARD);
  }

  public EntityFilterTypeSearchFacet(@Nonnull final EntityFilterType filterType, @Nullable final PersonId restrictedMyContextUser,
      @Nonnull final FilterTypeCountType countType) {
    _filterType = filterType;
    _restrictedMyContextUser = restrictedMyContextUser;
    // None of the arguments are null-checked here; a null count type would fail in getFacetName.
    _countType = countType;
  }

  @Override
  public EntityFilterType getFilterType() {
    return _filterType;
  }

  @CheckForNull
  public PersonId getRestrictedMyContextUser() {
    return _restrictedMyContextUser;
  }

  @Nonnull
  public FilterTypeCountType getCountType() {
    return _countType;
  }

  @Override
  public String getFacetName() {
    // The count type goes into the name so that facets of the same entity filter type stay
    // distinct: an EVENT filter type with the STANDARD count gives "filterType_EVENT_STANDARD".
    // The restricting person is not part of the name.
    return "filterType_" + _filterType.getName() + "_" + _countType.name();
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
    return Objects.hashCode(_filterType, _restrictedMyContextUser, _countType);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof EntityFilterTypeSearchFacet)) {
      return false;
    }
    final EntityFilterTypeSearchFacet other = (EntityFilterTypeSearchFacet) obj;
    // Count types are compared by identity, all three fields must match, and instanceof lets
    // subclasses compare equal.
    return Objects.equal(_filterType, other._filterType) && Objects.equal(_restrictedMyContextUser, other._restrictedMyContextUser)
        && _countType == other._countType;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("filterType", _filterType)
        .add("restrictedMyContextUser", _restrictedMyContextUser).add("countType", _countType).toString();
  }
}
