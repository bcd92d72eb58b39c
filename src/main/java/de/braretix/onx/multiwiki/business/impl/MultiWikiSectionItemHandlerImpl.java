/*
 * Serves the sections of multi wiki versions as items: a batch of version section ids goes to the
 * DAO in one call, and its map comes back unchanged. These ids belong to one stored version each,
 * so the same section in two versions has two ids.
 */
package de.braretix.onx.multiwiki.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.multiwiki.business.MultiWikiSectionItemHandler;
import de.braretix.onx.multiwiki.integration.persistence.MultiWikiDAO;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWikiVersionSection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link MultiWikiSectionItemHandler} over the {@link MultiWikiDAO}.
 */
@Service
public class MultiWikiSectionItemHandlerImpl implements MultiWikiSectionItemHandler {

    @Autowired
    private MultiWikiDAO _multiWikiDAO;

    @Override
    public ImmutableMap<MultiWikiVersionSectionId, MultiWikiVersionSection> getByIds(final ImmutableSet<MultiWikiVersionSectionId> ids) {
        return _multiWikiDAO.getVersionSectionsByIds(ids);
    }
}
