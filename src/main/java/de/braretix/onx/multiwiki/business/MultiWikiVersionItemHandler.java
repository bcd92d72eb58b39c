package de.braretix.onx.multiwiki.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;

/**
 * Provides the versions of multi wikis as items.
 */
public interface MultiWikiVersionItemHandler extends ItemHandler<MultiWikiVersionId, MultiWikiVersion> {
}
