/*
 * Wraps a stored album image as an Item so that generic item code can handle it. The item's id is
 * the image id, its parent is the album, and its module is ALBUMS.
 */
package de.braretix.onx.album.shared.server.model;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;

import javax.annotation.Nonnull;

/**
 * An image of an album as an {@link Item}; its parent is the album.
 */
public class AlbumImageItem implements Item<AlbumImageId> {

    private final DBAlbumImage _albumImage;

    /**
     * The constructor is private, so instances come only from the static factory of.
     */
    private AlbumImageItem(@Nonnull final DBAlbumImage albumImage) {
        _albumImage = albumImage;
    }

    @Nonnull
    public static AlbumImageItem of(@Nonnull final DBAlbumImage albumImage) {
        return new AlbumImageItem(albumImage);
    }

    @Nonnull
    public DBAlbumImage getAlbumImage() {
        return _albumImage;
    }

    @Override
    public AlbumImageId getId() {
        return _albumImage.getId();
    }

    @Override
    public AlbumId getParentId() {
        // The parent of an image item is its album, not the album's parent item; that item is one
        // level further up, through AlbumItem.
        return _albumImage.getAlbumId();
    }

    @Override
    public ComponentType getModuleType() {
        // Images report the same ALBUMS module as albums, so checks by module treat both alike.
        return StaticComponentType.ALBUMS;
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
