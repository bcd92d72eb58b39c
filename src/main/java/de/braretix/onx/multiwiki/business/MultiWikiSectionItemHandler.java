package de.braretix.onx.multiwiki.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;

/**
 * Provides the sections of the versions of multi wikis as items.
 */
public interface MultiWikiSectionItemHandler extends ItemHandler<MultiWikiVersionSectionId, MultiWikiVersionSection> {
}
