package de.braretix.onx.album.presentation.client.events;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * AlbumChangedEvent is fired when an album has been changed.
 *
 */
@ParametersAreNonnullByDefault
public class AlbumChangedEvent implements ClientEvent {

    /**
     * Both ids are kept so listeners can refresh either the parent's album list or just this
     * album.
     */
    private final GlobalId _parentId;

    private final AlbumId _albumId;

    /**
     * Constructor
     *
     * @param parentId Id of the entity that contains the album
     * @param albumId Id of the changed album
     */
    public AlbumChangedEvent(final GlobalId parentId, final AlbumId albumId) {
        _parentId = parentId;
        _albumId = albumId;
    }

    /**
     *
     * @return Id of the entity that contains the album
     */
    @Nonnull
    public GlobalId getParentId() {
        return _parentId;
    }

    /**
     *
     * @return Id of the changed album
     */
    @Nonnull
    public AlbumId getAlbumId() {
        return _albumId;
    }
}
