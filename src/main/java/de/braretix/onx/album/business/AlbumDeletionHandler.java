package de.braretix.onx.album.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes the albums of deleted items.
 */
public interface AlbumDeletionHandler extends DeletionHandler {
}
