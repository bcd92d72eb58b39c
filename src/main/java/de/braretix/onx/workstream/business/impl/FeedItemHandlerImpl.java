package de.braretix.onx.workstream.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.workstream.business.FeedItemHandler;
import de.braretix.onx.workstream.shared.model.FeedId;
import de.braretix.onx.workstream.shared.server.model.FeedItem;

import org.springframework.stereotype.Service;

/**
 * Implementation of {@link FeedItemHandler}: every app has a feed, so every id stands for an item.
 */
@Service
public class FeedItemHandlerImpl implements FeedItemHandler {

    @Override
    public ImmutableMap<FeedId, FeedItem> getByIds(final ImmutableSet<FeedId> ids) {
        // No lookup is made, so an unknown id still gets a FeedItem. Maps.asMap is a lazy view;
        // copyOf builds each FeedItem once, here.
        return ImmutableMap.copyOf(Maps.asMap(ids, FeedItem::new));
    }
}
