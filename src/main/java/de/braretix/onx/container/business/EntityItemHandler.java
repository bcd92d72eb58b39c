package de.braretix.onx.container.business;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.server.model.EntityItem;

/**
 * The {@link ItemHandler} of the entities.
 */
public interface EntityItemHandler extends ItemHandler<EntityId, EntityItem> {
}
