package de.braretix.onx.link.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.link.shared.server.model.LinkItem;

/**
 * Provides the links attached to workstream messages as items.
 */
public interface LinkItemHandler extends ItemHandler<LinkId, LinkItem> {
}
