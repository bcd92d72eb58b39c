package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.container.shared.server.model.NewsChannelItem;

import org.springframework.stereotype.Service;

/**
 * The items of news channels: channels are kept by the news service, which checks their permissions
 * itself; the item of a channel carries its id only.
 */
@Service
public class NewsChannelItemHandlerImpl implements ItemHandler<NewsChannelId, NewsChannelItem> {

    @Override
    public ImmutableMap<NewsChannelId, NewsChannelItem> getByIds(final ImmutableSet<NewsChannelId> ids) {
        final ImmutableMap.Builder<NewsChannelId, NewsChannelItem> result = ImmutableMap.builder();
        // Every requested id gets an item without any lookup, so the map has one entry per id,
        // including ids of channels that no longer exist; an empty set gives an empty map.
        for (final NewsChannelId id : ids) {
            result.put(id, new NewsChannelItem(id));
        }
        return result.build();
    }
}
