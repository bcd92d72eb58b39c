/*
 * Queued update event for an item whose subscribers changed; it takes any ItemId rather than a
 * profile id, and accept routes it to visitSubscriberUpdate.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The subscribers of an item changed.
 */
@ParametersAreNonnullByDefault
public class SubscriberUpdateEvent extends UpdateEvent<ItemId> {

    public SubscriberUpdateEvent(final ItemId itemId) {
        super(itemId);
    }

    @Override
    public <R> R accept(final UpdateEventVisitor<R> visitor) {
        return visitor.visitSubscriberUpdate(this);
    }
}
