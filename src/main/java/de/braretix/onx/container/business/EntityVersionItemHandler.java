package de.braretix.onx.container.business;

import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.server.model.EntityVersionItem;

/**
 * The {@link ItemHandler} of the versions of entities.
 */
public interface EntityVersionItemHandler extends ItemHandler<EntityVersionId, EntityVersionItem> {
}
