/*
 * Pairs an entity type with the member roles a found person holds in it. There are no setters, so
 * the values set in the constructor are final in effect. equals is not overridden.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityType;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * The roles a found person has in the entity the search was made in.
 */
public class PersonSearchResultEntityMemberInformation implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Not final because the no-argument constructor leaves it null until deserialization sets it.
   */
  private EntityType _entityType;

  private ImmutableSet<EntityMemberRole> _entityMemberRoles;

  /**
   * For GWT serialization only.
   */
  @Deprecated
  PersonSearchResultEntityMemberInformation() {
    super();
  }

  public PersonSearchResultEntityMemberInformation(@Nonnull final EntityType entityType,
      @Nonnull final Iterable<? extends EntityMemberRole> entityMemberRoles) {
    _entityType = entityType;
    // The roles are copied into an immutable set, so later changes to the caller's iterable are
    // not seen. A role listed twice is kept once, the first occurrence sets the order, and a null
    // role throws.
    _entityMemberRoles = ImmutableSet.copyOf(entityMemberRoles);
  }

  /**
   * Type of the entity the roles belong to.
   */
  @Nonnull
  public EntityType getEntityType() {
    return _entityType;
  }

  @Nonnull
  public ImmutableSet<EntityMemberRole> getEntityMemberRoles() {
    return _entityMemberRoles;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("entityType", _entityType).add("entityMemberRoles", _entityMemberRoles)
        .toString();
  }
}
