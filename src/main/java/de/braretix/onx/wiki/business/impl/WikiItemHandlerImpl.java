package de.braretix.onx.wiki.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.wiki.business.WikiItemHandler;
import de.braretix.onx.wiki.model.WikiItem;
import de.braretix.onx.wiki.shared.model.WikiId;

import org.springframework.stereotype.Service;

/**
 * Implementation of {@link WikiItemHandler}: the wiki service keeps the content and checks the access to it,
 * so every id stands for an item.
 */
@Service
public class WikiItemHandlerImpl implements WikiItemHandler {

    @Override
    public ImmutableMap<WikiId, WikiItem> getByIds(final ImmutableSet<WikiId> ids) {
        // Makes an item for every id without any lookup; unknown ids get items too. The copy turns
        // the lazy view into a fixed map.
        return ImmutableMap.copyOf(Maps.asMap(ids, WikiItem::new));
    }
}
