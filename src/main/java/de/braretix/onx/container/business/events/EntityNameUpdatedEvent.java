/*
 * Bundles an entity's id, a name and the entity's type into one record with final fields. No
 * earlier name is kept, so receivers see only the value given at construction.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when the name of an entity was changed.
 */
@ParametersAreNonnullByDefault
public class EntityNameUpdatedEvent implements ServerEvent {

    private final EntityId _entityId;
    /**
     * No check for empty or blank text happens here. Whatever String the poster passes is returned
     * unchanged by getEntityName.
     */
    private final String _entityName;
    /**
     * Included alongside the id so receivers can branch by type without looking the entity up.
     */
    private final EntityType _entityType;

    public EntityNameUpdatedEvent(final EntityId entityId, final String entityName, final EntityType entityType) {
        _entityId = entityId;
        _entityName = entityName;
        _entityType = entityType;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    @Nonnull
    public String getEntityName() {
        return _entityName;
    }

    @Nonnull
    public EntityType getEntityType() {
        return _entityType;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("entityId", _entityId)
            .add("entityName", _entityName)
            .add("entityType", _entityType)
            .toString();
    }
}
