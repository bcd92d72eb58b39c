/*
 * Immutable client event that pairs an album image's id with the title it now has; the constructor
 * stores both values and the two getters hand them back unchanged to whoever handles the event.
 */
package de.braretix.onx.album.presentation.client.events;

import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.common.presentation.client.events.ClientEvent;

import javax.annotation.Nonnull;

public class ImageTitleChangedEvent implements ClientEvent {

    private final AlbumImageId _id;
    private final String _newTitle;

    public ImageTitleChangedEvent(@Nonnull final AlbumImageId id, @Nonnull final String newTitle) {
        _newTitle = newTitle;
        _id = id;
    }

    /**
     * @return the id
     */
    @Nonnull
    public AlbumImageId getId() {
        return _id;
    }

    /**
     * @return the newTitle
     */
    @Nonnull
    public String getNewTitle() {
        return _newTitle;
    }

}
