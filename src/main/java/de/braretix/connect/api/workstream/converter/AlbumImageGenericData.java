/*
 * Immutable holder for an album image message: the album id and title, the image id and name, two
 * optional URL forms and the message type. One class therefore serves every image message kind. It
 * is set once by a package-private constructor and only read afterwards through getters.
 */
package de.braretix.connect.api.workstream.converter;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Companion object for all album image messages
 */
@ParametersAreNonnullByDefault
public class AlbumImageGenericData {
    private final AlbumId _albumId;
    private final String _albumTitle;
    private final AlbumImageId _imageId;
    /**
     * May be null, and getImageUrl passes that null straight through, so readers must check it.
     */
    @Nullable private final String _imageUrl;
    /**
     * Also nullable, and set independently of _imageUrl, so either, both or neither may be
     * present.
     */
    @Nullable private final String _imageUrlPattern;
    private final String _imageName;
    /**
     * Tells which kind of album image message this instance describes, since the same class is
     * reused for all of them.
     */
    private final WorkstreamMessageType _messageType;

    /**
     * Assigns each argument unchanged; only the two URL parameters accept null.
     */
    AlbumImageGenericData(AlbumId albumId, String albumTitle, AlbumImageId imageId, @Nullable String imageUrl,
            @Nullable String imageUrlPattern, String imageName, WorkstreamMessageType messageType) {
        super();
        _albumId = albumId;
        _albumTitle = albumTitle;
        _imageId = imageId;
        _imageUrl = imageUrl;
        _imageUrlPattern = imageUrlPattern;
        _imageName = imageName;
        _messageType = messageType;
    }

    @Nonnull
    public AlbumId getAlbumId() {
        return _albumId;
    }

    @Nonnull
    public String getAlbumTitle() {
        return _albumTitle;
    }

    @Nonnull
    public AlbumImageId getImageId() {
        return _imageId;
    }

    @Nullable
    public String getImageUrl() {
        return _imageUrl;
    }

    @Nullable
    public String getImageUrlPattern() {
        return _imageUrlPattern;
    }

    @Nonnull
    public String getImageName() {
        return _imageName;
    }

    @Nonnull
    public WorkstreamMessageType getMessageType() {
        return _messageType;
    }
}
