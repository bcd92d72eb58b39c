package de.braretix.onx.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.ItemId;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A change of an item that is written to the update event queue and later handed to the
 * {@link de.braretix.onx.events.business.UpdateEventProcessor}s (e.g. to update the search index).
 *
 * @param <T> type of the changed item's id
 */
@ParametersAreNonnullByDefault
public abstract class UpdateEvent<T extends ItemId> {

    private final T _itemId;

    protected UpdateEvent(final T itemId) {
        _itemId = itemId;
    }

    /**
     * Id of the changed item.
     */
    @Nonnull
    public T getItemId() {
        return _itemId;
    }

    /**
     * Each subclass must call its own visit method; calling another would send the event to the
     * wrong handler.
     */
    public abstract <R> R accept(UpdateEventVisitor<R> visitor);

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class must match, so two different event types for the same item are never
        // equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(_itemId, ((UpdateEvent<?>) obj)._itemId);
    }

    @Override
    public int hashCode() {
        // The class is part of the hash to stay consistent with equals.
        return Objects.hash(getClass(), _itemId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("itemId", _itemId).toString();
    }
}
