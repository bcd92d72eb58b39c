package de.braretix.onx.multiwiki.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;

/**
 * Provides the multi wikis as items.
 */
public interface MultiWikiItemHandler extends ItemHandler<MultiWikiId, MultiWiki> {
}
