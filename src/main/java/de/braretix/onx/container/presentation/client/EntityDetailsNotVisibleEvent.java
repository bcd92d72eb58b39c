/*
 * Client event carrying the id of an entity whose details are not visible; the id is fixed at
 * construction and returned unchanged by getEntityId.
 */
package de.braretix.onx.container.presentation.client;

import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityDetailsNotVisibleEvent implements ClientEvent {

    private final EntityId _entityId;

    public EntityDetailsNotVisibleEvent(final EntityId entityId) {
        _entityId = entityId;
    }

    public @Nonnull
    EntityId getEntityId() {
        return _entityId;
    }

}
