/*
 * Immutable client event announcing that the like status of one item changed. LikePresenter
 * compares the carried id with its own item and applies the new status when they match.
 */
package de.braretix.onx.like.presentation.client.events;

import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.shared.model.LikeStatus;

import javax.annotation.Nonnull;

public class LikeStatusChangedEvent implements ClientEvent {
    private final ItemId _id;
    private final LikeStatus _newStatus;
    
    public LikeStatusChangedEvent(final @Nonnull ItemId id, final @Nonnull LikeStatus newStatus) {
        super();
        _id = id;
        _newStatus = newStatus;
    }

    @Nonnull
    public LikeStatus getNewStatus() {
        return _newStatus;
    }

    @Nonnull
    public ItemId getId() {
        return _id;
    }
    
}
