package de.braretix.onx.container.business;

import de.braretix.onx.container.shared.model.NewsPostId;
import de.braretix.onx.container.shared.server.model.NewsPostItem;

/**
 * The {@link ItemHandler} of the news posts.
 */
public interface NewsPostItemHandler extends ItemHandler<NewsPostId, NewsPostItem> {
}
