/*
 * Identifies a deleted item by its GlobalId only, unlike the entity events that use EntityId, so
 * receivers keyed by entity must map the id themselves.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when an item was deleted.
 */
@ParametersAreNonnullByDefault
public class ItemDeletedEvent implements ServerEvent {

    private final GlobalId _itemId;

    public ItemDeletedEvent(final GlobalId itemId) {
        _itemId = itemId;
    }

    @Nonnull
    public GlobalId getItemId() {
        return _itemId;
    }

    /**
     * Prints as ItemDeletedEvent{itemId=...} via Guava's helper.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("itemId", _itemId)
            .toString();
    }
}
