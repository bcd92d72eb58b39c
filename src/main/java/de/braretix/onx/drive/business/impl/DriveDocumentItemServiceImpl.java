/*
 * Looks up indexed drive documents by id through the DAO, either for one publicity or for
 * whichever copy exists. getAnyByIds reads the CURRENT copy first and asks for PUBLIC only for the
 * ids that CURRENT lacked, so a document held in both comes back as its current copy. The handler
 * lookup reads CURRENT only. Every path goes through the publicity-specific getByIds.
 */
package de.braretix.onx.drive.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.drive.business.DriveDocumentItemHandler;
import de.braretix.onx.drive.business.DriveDocumentItemService;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveDocumentPublicity;
import de.braretix.onx.drive.integration.persistence.DriveDocumentItemDAO;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link DriveDocumentItemService} and {@link DriveDocumentItemHandler} over the
 * {@link DriveDocumentItemDAO}; as items, the current copies of the documents are used.
 */
@Service
@ParametersAreNonnullByDefault
public class DriveDocumentItemServiceImpl implements DriveDocumentItemService, DriveDocumentItemHandler {

    @Autowired
    private DriveDocumentItemDAO _driveDocumentItemDAO;

    @Override
    public ImmutableMap<DriveDocumentId, DriveDocumentItem> getByIds(final DriveDocumentPublicity publicity,
            final Set<DriveDocumentId> ids) {
        // An empty id set returns an empty map without calling the DAO; getAnyByIds hits this case
        // when CURRENT already found every id.
        if (ids.isEmpty()) {
            return ImmutableMap.of();
        }
        return _driveDocumentItemDAO.getByIds(publicity, ids);
    }

    @Override
    public ImmutableMap<DriveDocumentId, DriveDocumentItem> getAnyByIds(final Set<DriveDocumentId> ids) {
        final ImmutableMap<DriveDocumentId, DriveDocumentItem> current = getByIds(DriveDocumentPublicity.CURRENT, ids);
        // Copied because Sets.difference is a live view; for ids {a, b, c} with only a found
        // current, PUBLIC is asked for {b, c}.
        final ImmutableSet<DriveDocumentId> missing = ImmutableSet.copyOf(Sets.difference(ids, current.keySet()));
        // The builder throws on duplicate keys, but the two maps cannot share one, since PUBLIC is
        // queried only for ids missing from current.
        return ImmutableMap.<DriveDocumentId, DriveDocumentItem> builder()
                .putAll(current)
                .putAll(getByIds(DriveDocumentPublicity.PUBLIC, missing))
                .build();
    }

    @Override
    public ImmutableMap<DriveDocumentId, DriveDocumentItem> getByIds(final ImmutableSet<DriveDocumentId> ids) {
        return getByIds(DriveDocumentPublicity.CURRENT, ids);
    }
}
