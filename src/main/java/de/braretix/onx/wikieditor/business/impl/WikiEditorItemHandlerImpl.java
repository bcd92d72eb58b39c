/*
 * Wraps stored wiki editors as WikiEditorItem objects for callers that look editors up by id. One
 * DAO call loads the requested ids, and each record is wrapped. Ids with no stored editor are
 * simply absent from the returned map.
 */
package de.braretix.onx.wikieditor.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.wikieditor.business.WikiEditorItemHandler;
import de.braretix.onx.wikieditor.integration.persistence.WikiEditorDAO;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.server.model.WikiEditorItem;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link WikiEditorItemHandler} over the {@link WikiEditorDAO}.
 */
@Service
public class WikiEditorItemHandlerImpl implements WikiEditorItemHandler {

    @Autowired
    private WikiEditorDAO _wikiEditorDAO;

    @Override
    public ImmutableMap<WikiEditorId, WikiEditorItem> getByIds(final ImmutableSet<WikiEditorId> ids) {
        // Maps.transformValues only gives a lazy view, so copyOf is what builds each item, once,
        // while keeping the DAO's keys.
        return ImmutableMap.copyOf(Maps.transformValues(_wikiEditorDAO.getWikiEditorsByIds(ids), WikiEditorItem::new));
    }
}
