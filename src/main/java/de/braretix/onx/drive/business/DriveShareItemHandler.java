package de.braretix.onx.drive.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.drive.business.model.DriveShareItem;
import de.braretix.onx.drive.shared.model.DriveShareId;

/**
 * Provides the shares of the drive as items.
 */
public interface DriveShareItemHandler extends ItemHandler<DriveShareId, DriveShareItem> {
}
