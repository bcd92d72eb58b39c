package de.braretix.onx.wiki.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.wiki.model.ChapterItem;
import de.braretix.onx.wiki.shared.model.ChapterId;

/**
 * Provides the chapters of the wikis of the wiki service as items.
 */
public interface ChapterItemHandler extends ItemHandler<ChapterId, ChapterItem> {
}
