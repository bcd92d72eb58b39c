/*
 * Turns backup ids into WikiBackupItems. Each backup is loaded separately through the
 * WikiEditorDAO, and ids without a stored backup are left out of the result.
 */
package de.braretix.onx.wikieditor.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.wikieditor.business.WikiBackupItemHandler;
import de.braretix.onx.wikieditor.integration.persistence.WikiEditorDAO;
import de.braretix.onx.wikieditor.shared.model.DBWikiBackup;
import de.braretix.onx.wikieditor.shared.model.WikiBackupId;
import de.braretix.onx.wikieditor.shared.server.model.WikiBackupItem;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link WikiBackupItemHandler} over the {@link WikiEditorDAO}.
 */
@Service
public class WikiBackupItemHandlerImpl implements WikiBackupItemHandler {

    @Autowired
    private WikiEditorDAO _wikiEditorDAO;

    @Override
    public ImmutableMap<WikiBackupId, WikiBackupItem> getByIds(final ImmutableSet<WikiBackupId> ids) {
        final ImmutableMap.Builder<WikiBackupId, WikiBackupItem> result = ImmutableMap.builder();
        for (final WikiBackupId id : ids) {
            // One DAO call for each id, so n ids cost n lookups.
            final DBWikiBackup backup = _wikiEditorDAO.getBackup(id);
            // Missing backups are skipped, so the map can have fewer keys than ids. Example: for
            // {b1, b2} with only b1 stored, the result is {b1}. Empty input gives an empty map,
            // and because ids is a set, no key is put twice.
            if (backup != null) {
                result.put(id, new WikiBackupItem(backup));
            }
        }
        return result.build();
    }
}
