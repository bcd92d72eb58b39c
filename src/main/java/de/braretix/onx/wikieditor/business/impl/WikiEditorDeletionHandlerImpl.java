/*
 * Takes part in cascade deletion. It finds the wiki editors under the deleted items and first runs
 * the cascade for those editors, so that what hangs off them goes. Only then does it delete the
 * editors themselves through the WikiEditorDAO.
 */
package de.braretix.onx.wikieditor.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.wikieditor.business.WikiEditorDeletionHandler;
import de.braretix.onx.wikieditor.integration.persistence.WikiEditorDAO;
import de.braretix.onx.wikieditor.shared.model.DBWikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link WikiEditorDeletionHandler}: the wiki editors of deleted items are
 * deleted, after what depends on them (their versions and backups).
 */
@Service
public class WikiEditorDeletionHandlerImpl implements WikiEditorDeletionHandler {

    @Autowired
    private WikiEditorDAO _wikiEditorDAO;

    /**
     * Spring injects a proxy that is resolved at first use, so the service is not needed when this
     * bean is built.
     */
    @Autowired
    @Lazy
    private CascadeDeleteService _cascadeDeleteService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        // Only ids that are GlobalIds can own a wiki editor here; any other kind of ItemId is
        // dropped.
        final ImmutableSet<GlobalId> parents = FluentIterable.from(parentIds).filter(GlobalId.class).toSet();
        // The editors are looked up by parent, and toSet removes any duplicate ids.
        final ImmutableSet<WikiEditorId> wikiEditorIds = FluentIterable.from(
                _wikiEditorDAO.getWikiEditorsByParentIds(parents).values()).transform(DBWikiEditor::getId).toSet();
        // No editors means nothing to cascade or delete.
        if (wikiEditorIds.isEmpty()) {
            return;
        }
        // This must run before deleteWikiEditors, so the editors are removed only after their
        // dependants.
        _cascadeDeleteService.cascadeDelete(wikiEditorIds, deletionContext);
        _wikiEditorDAO.deleteWikiEditors(wikiEditorIds);
    }
}
