package de.braretix.onx.drive.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

/**
 * Provides the files of the drive as items.
 */
public interface DriveDocumentItemHandler extends ItemHandler<DriveDocumentId, DriveDocumentItem> {
}
