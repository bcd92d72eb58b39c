package de.braretix.onx.wiki.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.wiki.model.WikiItem;
import de.braretix.onx.wiki.shared.model.WikiId;

/**
 * Provides the wikis of the wiki service as items.
 */
public interface WikiItemHandler extends ItemHandler<WikiId, WikiItem> {
}
