/*
 * Holds a sub filter that keeps the entities of one entity type whose status is among a set of
 * status ids. The constructor copies the given ids into an immutable set, so later changes to the
 * caller's iterable do not reach the filter. Visitors dispatch to visitEntityStatusSubFilter.
 * Equality compares the entity type and the status set, and set equality ignores order.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * Restricts the entities of one entity type to the ones with one of the given states.
 */
public class EntityStatusSubFilter implements SubFilter {

  private static final long serialVersionUID = 1L;

  private EntityType _entityType;

  private ImmutableSet<EntityStatusId> _statusIds;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  EntityStatusSubFilter() {
    super();
  }

  public EntityStatusSubFilter(@Nonnull final EntityType entityType, @Nonnull final Iterable<EntityStatusId> statusIds) {
    _entityType = entityType;
    // The copy drops duplicate ids, so ids [a, a, b] give the set {a, b}, and an empty iterable
    // gives an empty set. A null element makes copyOf throw a NullPointerException.
    _statusIds = ImmutableSet.copyOf(statusIds);
  }

  @Nonnull
  public EntityType getEntityType() {
    return _entityType;
  }

  @Nonnull
  public ImmutableSet<EntityStatusId> getStatusIds() {
    return _statusIds;
  }

  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    return visitor.visitEntityStatusSubFilter(this);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_entityType, _statusIds);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof EntityStatusSubFilter)) {
      return false;
    }
    final EntityStatusSubFilter other = (EntityStatusSubFilter) obj;
    // Objects.equal also handles null fields, which only the GWT constructor leaves behind.
    return Objects.equal(_entityType, other._entityType) && Objects.equal(_statusIds, other._statusIds);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("entityType", _entityType).add("statusIds", _statusIds).toString();
  }
}
