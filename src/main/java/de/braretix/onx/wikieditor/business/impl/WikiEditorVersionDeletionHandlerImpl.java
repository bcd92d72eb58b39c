/*
 * Removes the versions and the backup of wiki editors when a cascade deletion reaches them. Only
 * ids that are WikiEditorId are handled, and other item ids in the set are ignored. With none
 * left, the DAO is not called.
 */
package de.braretix.onx.wikieditor.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.wikieditor.business.WikiEditorVersionDeletionHandler;
import de.braretix.onx.wikieditor.integration.persistence.WikiEditorDAO;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link WikiEditorVersionDeletionHandler}: the versions and the backups of
 * deleted wiki editors are deleted with them.
 */
@Service
public class WikiEditorVersionDeletionHandlerImpl implements WikiEditorVersionDeletionHandler {

    @Autowired
    private WikiEditorDAO _wikiEditorDAO;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        final ImmutableSet<WikiEditorId> wikiEditorIds = FluentIterable.from(parentIds).filter(WikiEditorId.class).toSet();
        if (wikiEditorIds.isEmpty()) {
            return;
        }
        _wikiEditorDAO.deleteVersionsByWikiEditorIds(wikiEditorIds);
        // Backup ids are derived from the editor ids, so each editor's single backup slot is
        // cleared along with its versions.
        _wikiEditorDAO.deleteBackups(FluentIterable.from(wikiEditorIds).transform(WikiEditorId::toWikiBackupId).toSet());
    }
}
