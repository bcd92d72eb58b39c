/*
 * Wraps a stored album as an Item whose id is the album id and whose parent is the entity or
 * profile the album belongs to. Together with AlbumImageItem, it forms the chain image to album to
 * parent item.
 */
package de.braretix.onx.album.shared.server.model;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;

import javax.annotation.Nonnull;

/**
 * An album as an {@link Item}; its parent is the item it belongs to.
 */
public class AlbumItem implements Item<AlbumId> {

    private final DBAlbum _album;

    public AlbumItem(@Nonnull final DBAlbum album) {
        _album = album;
    }

    @Nonnull
    public DBAlbum getAlbum() {
        return _album;
    }

    @Override
    public AlbumId getId() {
        return _album.getId();
    }

    @Override
    public GlobalId getParentId() {
        // The parent comes from the album's parentId, so an album without one gives a null parent
        // here.
        return _album.getParentId();
    }

    @Override
    public ComponentType getModuleType() {
        return StaticComponentType.ALBUMS;
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
