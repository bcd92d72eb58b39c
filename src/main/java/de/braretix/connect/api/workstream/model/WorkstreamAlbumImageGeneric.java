/*
 * Workstream message about an image in an album, built from common message data plus an
 * AlbumImageGenericData. Unlike the fixed-type messages, its type is read from the data object, so
 * one class serves whatever album image message types the data supplies. Album id, album title and
 * image name are declared non-null. Image id, URL and URL pattern may be null.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.workstream.converter.AlbumImageGenericData;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WorkstreamAlbumImageGeneric extends WorkstreamMessage
{
    private final AlbumId _albumId;
    private final String _albumTitle;

    private final AlbumImageId _imageId;
    private final String _imageUrl;
    private final String _imageUrlPattern;
    private final String _imageName;
    private final WorkstreamMessageType _messageType;

    public WorkstreamAlbumImageGeneric(WorkstreamMessageCommonData commonData, AlbumImageGenericData albumImageData)
    {
        super(commonData);
        // album data
        _albumId = albumImageData.getAlbumId();
        _albumTitle = albumImageData.getAlbumTitle();

        // image data
        _imageId = albumImageData.getImageId();
        _imageUrl = albumImageData.getImageUrl();
        _imageUrlPattern = albumImageData.getImageUrlPattern();
        _imageName = albumImageData.getImageName();

        // Stored rather than fixed, so getMessageType reports whatever type was put into the data
        // object.
        _messageType = albumImageData.getMessageType();
    }

    @Nonnull
    public AlbumId getAlbumId()
    {
        return _albumId;
    }

    @CheckForNull
    public String getImageUrl()
    {
        return _imageUrl;
    }

    /**
     * Nullable like the image URL; both are copied straight from the data object without checks.
     */
    @CheckForNull
    public String getImageUrlPattern() {
        return _imageUrlPattern;
    }

    @Nonnull
    public String getAlbumTitle()
    {
        return _albumTitle;
    }

    @CheckForNull
    public AlbumImageId getImageId() {
        return _imageId;
    }

    @Nonnull
    public String getImageName() {
        return _imageName;
    }

    @Override
    public WorkstreamMessageType getMessageType()
    {
        return _messageType;
    }
}
