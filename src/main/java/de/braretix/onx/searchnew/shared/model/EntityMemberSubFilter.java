/*
 * Sub-filter value object holding a set of entity ids and dispatching to the visitor's
 * entity-member method; equality and hash depend only on that set.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * Restricts profiles to the direct members of one of the given entities.
 */
public class EntityMemberSubFilter implements SubFilter {

  private static final long serialVersionUID = 1L;

  private ImmutableSet<EntityId> _filterValues;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  EntityMemberSubFilter() {
    super();
  }

  public EntityMemberSubFilter(@Nonnull final Iterable<EntityId> filterValues) {
    // Copied into an immutable set: repeated ids collapse, null elements throw
    // NullPointerException, and an empty iterable is accepted.
    _filterValues = ImmutableSet.copyOf(filterValues);
  }

  @Nonnull
  public ImmutableSet<EntityId> getFilterValues() {
    return _filterValues;
  }

  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    return visitor.visitEntityMemberSubFilter(this);
  }

  @Override
  public int hashCode() {
    return _filterValues.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    // Set equality, so the same entities in any order give equal filters.
    return this == obj || obj instanceof EntityMemberSubFilter && _filterValues.equals(((EntityMemberSubFilter) obj)._filterValues);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("filterValues", _filterValues).toString();
  }
}
