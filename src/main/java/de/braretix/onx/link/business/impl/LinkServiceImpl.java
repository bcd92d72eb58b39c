/*
 * Creates and reads links by delegating to LinkDAO. Saving fills in a creation timestamp from the
 * injected Clock before the insert; reading passes the id set straight through to the DAO.
 */
package de.braretix.onx.link.business.impl;

import com.google.common.collect.ImmutableMap;

import de.braretix.common.clock.Clock;
import de.braretix.onx.link.business.LinkService;
import de.braretix.onx.link.integration.persistence.LinkDAO;
import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.link.shared.server.model.LinkModel;

import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link LinkService} over the {@link LinkDAO}.
 */
@Service("linkService")
@ParametersAreNonnullByDefault
public class LinkServiceImpl implements LinkService {

    @Autowired
    private LinkDAO _linkDAO;

    @Autowired
    private Clock _clock;

    @Override
    public LinkId saveLink(final String url, @Nullable final String title) {
        final LinkModel link = new LinkModel();
        link.setUrl(url);
        link.setTitle(title);
        // The creation date comes from the injected Clock, so it follows whatever time source that
        // bean supplies.
        link.setCreateDate(_clock.nowDate());
        // The DAO assigns the id on insert; the caller gets back only this id, not the model.
        final LinkId id = _linkDAO.insertLink(link);
        link.setId(id);
        return id;
    }

    @Override
    public ImmutableMap<LinkId, LinkModel> getByIds(final Set<LinkId> ids) {
        return _linkDAO.getLinksByIds(ids);
    }
}
