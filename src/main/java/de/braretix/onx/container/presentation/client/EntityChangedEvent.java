/*
 * Client event naming a changed entity by id and, optionally, by type; both values are fixed in
 * the constructor and never change. The type may be null and getEntityType passes that null on, so
 * listeners must check it before use.
 */
package de.braretix.onx.container.presentation.client;

import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Informs about the save of a entity
 */
@ParametersAreNonnullByDefault
public class EntityChangedEvent implements ClientEvent {

    private final EntityId _entityId;

    private final EntityType _entityType;

    public EntityChangedEvent(final EntityId entityId, @Nullable final EntityType entityType) {
        _entityId = entityId;
        _entityType = entityType;

    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    @CheckForNull
    public EntityType getEntityType() {
        return _entityType;
    }

}
