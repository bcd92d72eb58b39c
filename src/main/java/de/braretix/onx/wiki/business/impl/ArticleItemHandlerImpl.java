package de.braretix.onx.wiki.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.wiki.business.ArticleItemHandler;
import de.braretix.onx.wiki.model.ArticleItem;
import de.braretix.onx.wiki.shared.model.ArticleId;

import org.springframework.stereotype.Service;

/**
 * Implementation of {@link ArticleItemHandler}: the wiki service keeps the content and checks the access to it,
 * so every id stands for an item.
 */
@Service
public class ArticleItemHandlerImpl implements ArticleItemHandler {

    @Override
    public ImmutableMap<ArticleId, ArticleItem> getByIds(final ImmutableSet<ArticleId> ids) {
        // Makes an item for every id without any lookup, so unknown ids get items too. The copy
        // turns the lazy view into a fixed map.
        return ImmutableMap.copyOf(Maps.asMap(ids, ArticleItem::new));
    }
}
