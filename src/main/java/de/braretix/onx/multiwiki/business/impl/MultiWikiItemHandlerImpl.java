/*
 * Serves multi wikis as items by id. The whole id set goes to the DAO in one batch call, and its
 * map is returned as it comes.
 */
package de.braretix.onx.multiwiki.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.multiwiki.business.MultiWikiItemHandler;
import de.braretix.onx.multiwiki.integration.persistence.MultiWikiDAO;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link MultiWikiItemHandler} over the {@link MultiWikiDAO}.
 */
@Service
public class MultiWikiItemHandlerImpl implements MultiWikiItemHandler {

    @Autowired
    private MultiWikiDAO _multiWikiDAO;

    @Override
    public ImmutableMap<MultiWikiId, MultiWiki> getByIds(final ImmutableSet<MultiWikiId> ids) {
        return _multiWikiDAO.getMultiWikisByIds(ids);
    }
}
