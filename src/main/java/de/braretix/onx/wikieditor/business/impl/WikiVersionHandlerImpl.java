/*
 * Wraps stored wiki versions as WikiVersionItem objects for lookups by id. The requested versions
 * are loaded in one DAO call, and the wrapped values are copied into an immutable map. Each item
 * is built once, and ids without a stored version are left out.
 */
package de.braretix.onx.wikieditor.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.wikieditor.business.WikiVersionHandler;
import de.braretix.onx.wikieditor.integration.persistence.WikiEditorDAO;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.wikieditor.shared.server.model.WikiVersionItem;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link WikiVersionHandler} over the {@link WikiEditorDAO}.
 */
@Service
public class WikiVersionHandlerImpl implements WikiVersionHandler {

    @Autowired
    private WikiEditorDAO _wikiEditorDAO;

    @Override
    public ImmutableMap<WikiVersionId, WikiVersionItem> getByIds(final ImmutableSet<WikiVersionId> ids) {
        return ImmutableMap.copyOf(Maps.transformValues(_wikiEditorDAO.getVersionsByIds(ids), WikiVersionItem::new));
    }
}
