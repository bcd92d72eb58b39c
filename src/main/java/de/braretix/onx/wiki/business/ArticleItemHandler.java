package de.braretix.onx.wiki.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.wiki.model.ArticleItem;
import de.braretix.onx.wiki.shared.model.ArticleId;

/**
 * Provides the articles of the wikis of the wiki service as items.
 */
public interface ArticleItemHandler extends ItemHandler<ArticleId, ArticleItem> {
}
