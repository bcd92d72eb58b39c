/*
 * Wraps a stored entity with the two things the dynamic attribute check needs: its type and its
 * attribute list. Both are read from the entity on each call, and a missing attribute list is
 * reported as empty.
 */
package de.braretix.onx.container.shared.server.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.EntityDynamicAttributeClientModel;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;

import javax.annotation.Nonnull;

/**
 * An entity as the validator checks its dynamic attributes against the configuration of its type.
 */
public final class EntityWithDynamicAttributes {

    private final DBEntity _entity;

    public EntityWithDynamicAttributes(@Nonnull final DBEntity entity) {
        _entity = entity;
    }

    @Nonnull
    public DBEntity getEntity() {
        return _entity;
    }

    @Nonnull
    public EntityType getEntityType() {
        return _entity.getType();
    }

    @Nonnull
    public ImmutableList<EntityDynamicAttributeClientModel> getDynamicAttributes() {
        final ImmutableList<EntityDynamicAttributeClientModel> attributes = _entity.getDynamicAttributes();
        // Null from the entity becomes an empty list, so the validator can iterate without a null
        // check; an entity that has no attribute list yields no entries.
        return attributes != null ? attributes : ImmutableList.<EntityDynamicAttributeClientModel>of();
    }
}
