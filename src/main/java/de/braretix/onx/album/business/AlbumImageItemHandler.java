package de.braretix.onx.album.business;

import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.server.model.AlbumImageItem;
import de.braretix.onx.container.business.ItemHandler;

/**
 * Provides images of albums as items.
 */
public interface AlbumImageItemHandler extends ItemHandler<AlbumImageId, AlbumImageItem> {
}
