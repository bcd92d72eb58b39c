package de.braretix.onx.album.presentation.client.events;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.common.presentation.client.events.ClientEventWithParentId;
import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 *
 * An image has been deleted
 *
 */
public class ImageDeletedEvent implements ClientEventWithParentId {

    /**
     * Unlike the other events this may be null, so getParentId can return null despite the
     * interface contract.
     */
    private final GlobalId _albumParendId;
    private final AlbumId _albumId;
    private final AlbumImageId _imageId;

    /**
     * Constructor
     *
     * @param albumParendId ID of the entity that contains the album
     * @param albumId ID of the album
     * @param imageId ID of the deleted image
     */
    public ImageDeletedEvent(@Nullable final GlobalId albumParendId, @Nullable final AlbumId albumId, @Nonnull final AlbumImageId imageId) {
        _albumParendId = albumParendId;
        _albumId = albumId;
        _imageId = imageId;
    }

    /**
     * Returns null when the image was deleted without a known parent entity.
     */
    @Override
    public GlobalId getParentId() {
        return _albumParendId;
    }

    /**
     *
     * @return The ID of the imaged that has been deleted.
     */
    @Nonnull
    public AlbumImageId getImageId() {
        return _imageId;
    }

    /**
     *
     * @return The ID of the album
     */
    @CheckForNull
    public AlbumId getAlbumId() {
        return _albumId;
    }

}
