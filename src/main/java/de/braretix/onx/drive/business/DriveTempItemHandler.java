package de.braretix.onx.drive.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.drive.business.model.DriveTempItem;
import de.braretix.onx.drive.shared.model.DriveTempId;

/**
 * Provides the temporarily uploaded files of the drive as items.
 */
public interface DriveTempItemHandler extends ItemHandler<DriveTempId, DriveTempItem> {
}
