package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.business.NewsPostItemHandler;
import de.braretix.onx.container.shared.model.NewsPostId;
import de.braretix.onx.container.shared.server.model.NewsPostItem;

import org.springframework.stereotype.Service;

/**
 * Implementation of {@link NewsPostItemHandler}: news posts are kept by the news service, which
 * checks their permissions itself; the item of a post carries its id only.
 */
@Service
public class NewsPostItemHandlerImpl implements NewsPostItemHandler {

    @Override
    public ImmutableMap<NewsPostId, NewsPostItem> getByIds(final ImmutableSet<NewsPostId> ids) {
        final ImmutableMap.Builder<NewsPostId, NewsPostItem> result = ImmutableMap.builder();
        // No lookup is made: each id maps to a new item, so unknown post ids also come back, and
        // an empty set gives an empty map.
        for (final NewsPostId id : ids) {
            result.put(id, new NewsPostItem(id));
        }
        return result.build();
    }
}
