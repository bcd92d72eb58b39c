package de.braretix.onx.wiki.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.wiki.business.ChapterItemHandler;
import de.braretix.onx.wiki.model.ChapterItem;
import de.braretix.onx.wiki.shared.model.ChapterId;

import org.springframework.stereotype.Service;

/**
 * Implementation of {@link ChapterItemHandler}: the wiki service keeps the content and checks the access to it,
 * so every id stands for an item.
 */
@Service
public class ChapterItemHandlerImpl implements ChapterItemHandler {

    @Override
    public ImmutableMap<ChapterId, ChapterItem> getByIds(final ImmutableSet<ChapterId> ids) {
        // Makes an item for every id without any lookup, so unknown ids get items too. The copy
        // turns the lazy view into a fixed map.
        return ImmutableMap.copyOf(Maps.asMap(ids, ChapterItem::new));
    }
}
