/*
 * Serves multi wiki versions by id by handing each lookup straight to the multi wiki DAO, with no
 * caching or filtering of its own.
 */
package de.braretix.onx.multiwiki.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.multiwiki.business.MultiWikiVersionItemHandler;
import de.braretix.onx.multiwiki.integration.persistence.MultiWikiDAO;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersion;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link MultiWikiVersionItemHandler} over the {@link MultiWikiDAO}.
 */
@Service
public class MultiWikiVersionItemHandlerImpl implements MultiWikiVersionItemHandler {

    @Autowired
    private MultiWikiDAO _multiWikiDAO;

    @Override
    public ImmutableMap<MultiWikiVersionId, MultiWikiVersion> getByIds(final ImmutableSet<MultiWikiVersionId> ids) {
        // The DAO's result map is returned unchanged, so which ids appear as keys, including ids
        // that have no stored version, is decided by the DAO.
        return _multiWikiDAO.getVersionsByIds(ids);
    }
}
