/*
 * Immutable event that AlbumServiceImpl.insertDBImage posts after the image row is inserted and
 * given its id, carrying the image, its album and the caller's feed-message flag.
 */
package de.braretix.onx.album.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.common.business.events.ServerEvent;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An image was added to an album.
 */
@ParametersAreNonnullByDefault
public class ImageCreatedEvent implements ServerEvent {

    private final DBAlbumImage _image;

    /**
     * The album as loaded by insertDBImage, after updateAlbum has stamped its edit date for the
     * new image.
     */
    private final DBAlbum _album;

    /**
     * Taken unchanged from the generateFeedMessage argument of insertDBImage.
     */
    private final boolean _generateFeedMessage;

    public ImageCreatedEvent(final DBAlbumImage image, final DBAlbum album, final boolean generateFeedMessage) {
        _image = image;
        _album = album;
        _generateFeedMessage = generateFeedMessage;
    }

    @Nonnull
    public DBAlbumImage getImage() {
        return _image;
    }

    @Nonnull
    public DBAlbum getAlbum() {
        return _album;
    }

    public boolean isGenerateFeedMessage() {
        return _generateFeedMessage;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("image", _image)
                .add("album", _album)
                .add("generateFeedMessage", _generateFeedMessage)
                .toString();
    }
}
