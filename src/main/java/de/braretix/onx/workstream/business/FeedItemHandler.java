package de.braretix.onx.workstream.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.workstream.shared.model.FeedId;
import de.braretix.onx.workstream.shared.server.model.FeedItem;

/**
 * Provides the feeds of the apps as items.
 */
public interface FeedItemHandler extends ItemHandler<FeedId, FeedItem> {
}
