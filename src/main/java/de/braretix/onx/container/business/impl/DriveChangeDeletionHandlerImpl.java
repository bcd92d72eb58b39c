/*
 * Cleans up drive changes when entity versions are deleted in a cascade. From the deleted parent
 * ids it keeps only the entity version ids. It asks the publisher to republish their drive changes
 * without those versions, and only then has the DAO delete the links between versions and drive
 * changes. The order matters because the publishing step runs while the links still exist, and the
 * DAO call removes them.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.business.DriveChangeDeletionHandler;
import de.braretix.onx.container.business.DriveChangeVersionPublisher;
import de.braretix.onx.container.integration.persistence.EntityVersionDriveChangeDAO;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link DriveChangeDeletionHandler}: the drive changes of deleted entity versions
 * are published without these versions (while the links still exist), then the links are deleted.
 */
@Service
@ParametersAreNonnullByDefault
public class DriveChangeDeletionHandlerImpl implements DriveChangeDeletionHandler {

    @Autowired
    private DriveChangeVersionPublisher _driveChangeVersionPublisher;

    @Autowired
    private EntityVersionDriveChangeDAO _entityVersionDriveChangeDAO;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        final ImmutableSet<EntityVersionId> versionIds = FluentIterable.from(parentIds).filter(EntityVersionId.class).toSet();
        // Returns early when no entity version is among the deleted items, so neither the
        // publisher nor the DAO is called with an empty set.
        if (versionIds.isEmpty()) {
            return;
        }
        _driveChangeVersionPublisher.deleteEntityVersions(versionIds);
        _entityVersionDriveChangeDAO.deleteDriveChangesOfVersions(versionIds);
    }
}
