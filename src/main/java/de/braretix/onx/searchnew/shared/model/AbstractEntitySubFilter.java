package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * Restricts profiles to the persons with a relation (chosen by the subclass) to one entity. Two sub filters are
 * equal if they are of the same class and name the same entity.
 */
abstract class AbstractEntitySubFilter implements SubFilter {

  private static final long serialVersionUID = 1L;

  /**
   * Not final because GWT serialization sets it after the no-arg constructor.
   */
  private EntityId _entityId;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  AbstractEntitySubFilter() {
    super();
  }

  AbstractEntitySubFilter(@Nonnull final EntityId entityId) {
    _entityId = entityId;
  }

  @Nonnull
  public EntityId getEntityId() {
    return _entityId;
  }

  @Override
  public int hashCode() {
    // Hashes only the entity. Subclasses that name the same entity share a hash but are not equal.
    return _entityId.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    // Comparing getClass rather than using instanceof keeps equals symmetric between subclasses.
    return this == obj || obj != null && obj.getClass() == getClass() && _entityId.equals(((AbstractEntitySubFilter) obj)._entityId);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("entityId", _entityId).toString();
  }
}
