/*
 * During a cascade delete it removes the profile components of each deleted profile and evicts
 * that person from the read-write data service's cache, one person at a time. Other item ids are
 * skipped.
 */
package de.braretix.onx.person.business.impl;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.business.ProfileComponentsDeletionHandler;
import de.braretix.onx.person.integration.persistence.ibatis.PersonDataDeleteDAO;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link ProfileComponentsDeletionHandler}.
 */
@Service
public class ProfileComponentsDeletionHandlerImpl implements ProfileComponentsDeletionHandler {

    @Autowired
    private PersonDataDeleteDAO _personDataDeleteDAO;

    @Autowired
    private PersonReadWriteDataService _personReadWriteDataService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        for (final ItemId id : parentIds) {
            if (id instanceof ProfileId) {
                final PersonId personId = ((ProfileId) id).asPersonId();
                // Rows go first and the cache eviction second, so a cached copy does not outlive
                // the deleted rows; each profile costs one DAO call and one eviction.
                _personDataDeleteDAO.deleteProfileComponents(personId);
                // the cached components of the person are stale now
                _personReadWriteDataService.deleteFromCache(personId);
            }
        }
    }
}
