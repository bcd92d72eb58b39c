package de.braretix.onx.album.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes the images of deleted albums.
 */
public interface AlbumImageDeletionHandler extends DeletionHandler {
}
