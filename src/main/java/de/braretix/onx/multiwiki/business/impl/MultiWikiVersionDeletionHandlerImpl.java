/*
 * Deletes the versions belonging to multi wikis that are being deleted, as one step of a cascading
 * delete. Multi wiki ids are picked out of the mixed parent ids and their version ids are looked
 * up through the DAO. The cascade service then deletes whatever depends on those versions, using
 * the same deletion context, and only after that are the versions themselves removed.
 */
package de.braretix.onx.multiwiki.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.multiwiki.business.MultiWikiVersionDeletionHandler;
import de.braretix.onx.multiwiki.integration.persistence.MultiWikiDAO;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link MultiWikiVersionDeletionHandler}: the versions of deleted multi wikis
 * are deleted with their sections.
 */
@Service
public class MultiWikiVersionDeletionHandlerImpl implements MultiWikiVersionDeletionHandler {

    @Autowired
    private MultiWikiDAO _multiWikiDAO;

    /**
     * Injected lazily, so Spring supplies a proxy and the real service is resolved on first use
     * rather than when this bean is built.
     */
    @Autowired
    @Lazy
    private CascadeDeleteService _cascadeDeleteService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        // Only ids that are MultiWikiId instances are kept; any other kind of parent id is ignored
        // here.
        final ImmutableSet<MultiWikiId> wikiIds = FluentIterable.from(parentIds).filter(MultiWikiId.class).toSet();
        // Only the map's values are used, and copying them into a set drops duplicate version ids.
        final ImmutableSet<MultiWikiVersionId> versionIds = ImmutableSet.copyOf(
                _multiWikiDAO.getVersionIdsByWikiIds(wikiIds).values());
        // With no versions found, neither the cascade nor the DAO delete is called.
        if (versionIds.isEmpty()) {
            return;
        }
        // Dependents of the versions are deleted before the versions themselves, under the
        // caller's deletion context.
        _cascadeDeleteService.cascadeDelete(versionIds, deletionContext);
        _multiWikiDAO.deleteVersions(versionIds);
    }
}
