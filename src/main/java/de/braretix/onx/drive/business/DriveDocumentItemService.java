package de.braretix.onx.drive.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveDocumentPublicity;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Reads the drive documents the drive service reported.
 */
@ParametersAreNonnullByDefault
public interface DriveDocumentItemService {

    /**
     * @return the documents of the given copy (public or current), for the ids that are stored
     */
    @Nonnull
    ImmutableMap<DriveDocumentId, DriveDocumentItem> getByIds(DriveDocumentPublicity publicity, Set<DriveDocumentId> ids);

    /**
     * @return the documents with the given ids from the current copy, or else from the public one
     */
    @Nonnull
    ImmutableMap<DriveDocumentId, DriveDocumentItem> getAnyByIds(Set<DriveDocumentId> ids);
}
