package de.braretix.onx.person.business;

import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.person.shared.server.model.StartpageItem;

/**
 * Loads start pages as items.
 */
public interface StartpageItemHandler extends ItemHandler<StartpageId, StartpageItem> {
}
