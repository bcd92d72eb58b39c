package de.braretix.onx.album.presentation.client.events;

import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.Nonnull;

/**
 * this event is fired when a new album is created
 *
 */
public class AlbumAddedEvent implements ClientEvent {

    /**
     * Holds the id of the containing entity, not of the album itself, which is why the getter is
     * named getParentId.
     */
    private final GlobalId _entityId;

    /**
     * Constructor
     *
     * @param entityId Id of the entity that contains the newly created album,
     * e.g. the event's parent
     */
    public AlbumAddedEvent(@Nonnull final GlobalId entityId) {
        _entityId = entityId;
    }

    /**
     *
     * @return Id of the entity that contains the newly created album, e.g. the
     * event's parent
     */
    @Nonnull
    public GlobalId getParentId() {
        return _entityId;
    }
}
