package de.braretix.onx.visibility.business.impl;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.visibility.shared.model.db.ItemVisibilityEventId;
import de.braretix.onx.visibility.shared.server.model.VisibilityEventType;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The merged visibility events of one item: what changed on it and the ids of the queued rows,
 * which are deleted once the event is handled.
 *
 * @param <I> the type of the item id
 */
public abstract class VisibilityEvent<I extends ItemId> {

    /**
     * Gives the ids of the queued rows of an event.
     */
    public static final Function<VisibilityEvent<?>, Iterable<ItemVisibilityEventId>> TO_EVENT_IDS =
            new Function<VisibilityEvent<?>, Iterable<ItemVisibilityEventId>>() {
                @Override
                public Iterable<ItemVisibilityEventId> apply(@Nullable final VisibilityEvent<?> input) {
                    // A null event gives no ids rather than null, so flattening the ids of many
                    // events never meets a null iterable.
                    return input != null ? input.getEventIds() : ImmutableSet.<ItemVisibilityEventId>of();
                }
            };

    private final ImmutableSet<VisibilityEventType> _eventTypes;
    private final ImmutableSet<ItemVisibilityEventId> _eventIds;
    private final I _itemId;

    protected VisibilityEvent(@Nonnull final Set<VisibilityEventType> eventTypes, @Nonnull final Set<ItemVisibilityEventId> eventIds,
            @Nonnull final I itemId) {
        // Copies the sets, so later changes to the caller's sets do not alter the event; a null
        // element fails here.
        _eventTypes = ImmutableSet.copyOf(eventTypes);
        _eventIds = ImmutableSet.copyOf(eventIds);
        _itemId = itemId;
    }

    /**
     * @return a function that gives the item id of an event
     */
    @Nonnull
    public static <I extends ItemId> Function<VisibilityEvent<? extends I>, I> toItemIdFunction() {
        return new Function<VisibilityEvent<? extends I>, I>() {
            @Override
            public I apply(@Nullable final VisibilityEvent<? extends I> input) {
                // A null event gives a null id, although getItemId itself never returns null.
                return input != null ? input.getItemId() : null;
            }
        };
    }

    @Nonnull
    public ImmutableSet<VisibilityEventType> getEventTypes() {
        return _eventTypes;
    }

    @Nonnull
    public ImmutableSet<ItemVisibilityEventId> getEventIds() {
        return _eventIds;
    }

    @Nonnull
    public I getItemId() {
        return _itemId;
    }

    /**
     * @return true if any of the given kinds of changes happened
     */
    public boolean containsAny(@Nonnull final VisibilityEventType... eventTypes) {
        // True as soon as one given type is present; called with no types it returns false.
        for (final VisibilityEventType t : eventTypes) {
            if (_eventTypes.contains(t)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + _itemId + ", " + _eventTypes + "]";
    }
}
