package de.braretix.onx.container.business;

import de.braretix.onx.container.shared.model.PseudoEntityItemId;
import de.braretix.onx.container.shared.server.model.PseudoEntityItem;

/**
 * The {@link ItemHandler} of the pseudo entities (entity types standing for their future entities).
 */
public interface PseudoEntityItemHandler extends ItemHandler<PseudoEntityItemId, PseudoEntityItem> {
}
