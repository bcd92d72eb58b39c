/*
 * Workstream message announcing that an album was created. The common fields go to
 * WorkstreamMessage through the super call. The album id and title are read from AlbumCreatedData
 * once, at construction. The message type is fixed to ALBUM_CREATED rather than taken from the
 * data.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.workstream.converter.AlbumCreatedData;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WorkstreamAlbumCreated extends WorkstreamMessage
{
    private final AlbumId _albumId;
    private final String _albumTitle;

    public WorkstreamAlbumCreated(WorkstreamMessageCommonData messageCommonData, AlbumCreatedData albumCreatedData)
    {
        super(messageCommonData);
        _albumId = albumCreatedData.getAlbumId();
        _albumTitle = albumCreatedData.getAlbumTitle();
    }

    @Nonnull
    public AlbumId getAlbumId()
    {
        return _albumId;
    }

    @Nonnull
    public String getAlbumTitle()
    {
        return _albumTitle;
    }

    @Override
    public WorkstreamMessageType getMessageType()
    {
        // Constant, so every instance reports the same type whatever its data holds.
        return WorkstreamMessageType.ALBUM_CREATED;
    }
}
