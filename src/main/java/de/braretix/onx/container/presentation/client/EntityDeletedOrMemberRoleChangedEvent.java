/*
 * Client event naming an entity by id and type, plus a flag that tells whether the entity was
 * deleted or only one of its member roles changed. All three values are fixed in the constructor
 * and read back through the getters.
 */
package de.braretix.onx.container.presentation.client;

import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Event notification, when an entity was deleted or a member role of it changed.
 */
@ParametersAreNonnullByDefault
public class EntityDeletedOrMemberRoleChangedEvent implements ClientEvent {

    private final EntityId _entityId;
    private final EntityType _entityType;
    /**
     * True for deletion, false for a member role change only.
     */
    private final boolean _entityDeleted;

    public EntityDeletedOrMemberRoleChangedEvent(final EntityId entityId, final EntityType entityType, final boolean entityDeleted) {
        _entityId = entityId;
        _entityType = entityType;
        _entityDeleted = entityDeleted;
    }

    public @Nonnull
    EntityId getEntityId() {
        return _entityId;
    }

    public @Nonnull
    EntityType getEntityType() {
        return _entityType;
    }

    public boolean isEntityDeleted() {
        return _entityDeleted;
    }

}
