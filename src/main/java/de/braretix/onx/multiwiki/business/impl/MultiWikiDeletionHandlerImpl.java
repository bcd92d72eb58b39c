/*
 * Cascade deletion step for multi wikis. From the deleted parents it keeps only the entity ids and
 * finds their wikis. It then lets the cascade service delete what hangs off those wikis, and only
 * after that deletes the wikis themselves.
 */
package de.braretix.onx.multiwiki.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.multiwiki.business.MultiWikiDeletionHandler;
import de.braretix.onx.multiwiki.integration.persistence.MultiWikiDAO;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.server.model.MultiWiki;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link MultiWikiDeletionHandler}: the multi wikis of deleted entities are
 * deleted, after what depends on them (their versions).
 */
@Service
public class MultiWikiDeletionHandlerImpl implements MultiWikiDeletionHandler {

    @Autowired
    private MultiWikiDAO _multiWikiDAO;

    /**
     * Injected as a lazy proxy, so the cascade service is only resolved on its first use.
     */
    @Autowired
    @Lazy
    private CascadeDeleteService _cascadeDeleteService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        // Parents of other item kinds are ignored; only entities own multi wikis.
        final ImmutableSet<EntityId> entityIds = FluentIterable.from(parentIds).filter(EntityId.class).toSet();
        final ImmutableSet<MultiWikiId> wikiIds = FluentIterable.from(
                _multiWikiDAO.getMultiWikisByParentIds(entityIds).values()).transform(MultiWiki::getId).toSet();
        // With no wikis there is nothing to cascade, so the cascade service is never called with
        // an empty set.
        if (wikiIds.isEmpty()) {
            return;
        }
        // Dependents are deleted first, so the wiki rows are removed only after everything that
        // refers to them.
        _cascadeDeleteService.cascadeDelete(wikiIds, deletionContext);
        _multiWikiDAO.deleteMultiWikis(wikiIds);
    }
}
