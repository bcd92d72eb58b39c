package de.braretix.onx.container.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Removes deleted entity versions from their drive changes and publishes the changes again.
 */
public interface DriveChangeDeletionHandler extends DeletionHandler {
}
