package de.braretix.onx.album.business;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.server.model.AlbumItem;
import de.braretix.onx.container.business.ItemHandler;

/**
 * Provides albums as items.
 */
public interface AlbumItemHandler extends ItemHandler<AlbumId, AlbumItem> {
}
