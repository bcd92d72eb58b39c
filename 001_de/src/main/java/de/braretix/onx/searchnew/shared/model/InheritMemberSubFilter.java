package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * Restricts profiles to the persons who are members of the entity through a parent entity.
 */
public class InheritMemberSubFilter implements SubFilter {

  private static final long serialVersionUID = 1L;

  private EntityId _entityId;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  InheritMemberSubFilter() {
    super();
  }

  public InheritMemberSubFilter(@Nonnull final EntityId entityId) {
    _entityId = entityId;
  }

  @Nonnull
  public EntityId getEntityId() {
    return _entityId;
  }

  @Override
  public <T> T accept(final SubFilterVisitor<T> visitor) {
    return visitor.visitInheritMemberSubFilter(this);
  }

  @Override
  public int hashCode() {
    return _entityId.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    return this == obj || obj instanceof InheritMemberSubFilter && _entityId.equals(((InheritMemberSubFilter) obj)._entityId);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("entityId", _entityId).toString();
  }
}
