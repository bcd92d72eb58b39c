package de.braretix.onx.visibility.shared.model.db;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.visibility.shared.server.model.VisibilityEventType;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * A queued visibility event as stored: the item, what changed on it and when it was queued. An
 * event without types stands for a full refresh of the item.
 */
public class DBItemVisibilityEvent {

    private ItemVisibilityEventId _id;
    private GlobalId _itemId;
    private ImmutableSet<VisibilityEventType> _eventTypes = ImmutableSet.of();
    private DateTime _createdAt;

    public ItemVisibilityEventId getId() {
        return _id;
    }

    public void setId(final ItemVisibilityEventId id) {
        _id = id;
    }

    public GlobalId getItemId() {
        return _itemId;
    }

    public void setItemId(final GlobalId itemId) {
        _itemId = itemId;
    }

    /**
     * @return the kinds of changes; empty for a full refresh
     */
    @Nonnull
    public Set<VisibilityEventType> getEventTypesSet() {
        return _eventTypes;
    }

    public void setEventTypesSet(@Nullable final Collection<VisibilityEventType> eventTypes) {
        // A null value becomes the empty set, which means a full refresh. The copy also drops
        // duplicate types.
        _eventTypes = eventTypes != null ? ImmutableSet.copyOf(eventTypes) : ImmutableSet.<VisibilityEventType>of();
    }

    /**
     * @return when the event was queued
     */
    public DateTime getCreatedAt() {
        return _createdAt;
    }

    public void setCreatedAt(final DateTime createdAt) {
        _createdAt = createdAt;
    }
}
