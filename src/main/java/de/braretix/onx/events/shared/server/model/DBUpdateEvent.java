/*
 * Mutable row bean for the update event queue. iBatis fills it through the no-argument constructor
 * and the setters, while code builds new rows with createNew, which leaves the id null until the
 * row is stored. equals and hashCode use only event type and item id, so a HashSet keeps one row
 * per type and item, namely whichever was added first.
 */
package de.braretix.onx.events.shared.server.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.ItemId;

import java.util.Date;
import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * A row of the update event queue. Two rows are equal when they have the same event type and item,
 * regardless of id and creation time, so duplicates collapse when processed.
 */
@ParametersAreNonnullByDefault
public class DBUpdateEvent {

    /**
     * Null until the row is stored; IbatisUpdateEventQueueDAO.delete skips rows whose id is null.
     */
    private Long _id;
    private UpdateEventType _eventType;
    private ItemId _itemId;
    private Date _createdAt;

    /**
     * Used by iBatis.
     */
    @Deprecated
    public DBUpdateEvent() {
    }

    private DBUpdateEvent(@CheckForNull final Long id, final UpdateEventType eventType, final ItemId itemId,
            final Date createdAt) {
        _id = id;
        _eventType = eventType;
        _itemId = itemId;
        _createdAt = createdAt;
    }

    /**
     * A new, not yet stored queue entry.
     */
    @Nonnull
    public static DBUpdateEvent createNew(final UpdateEventType eventType, final ItemId itemId, final DateTime createdAt) {
        // The Joda DateTime is converted because the field is a java.util.Date.
        return new DBUpdateEvent(null, eventType, itemId, createdAt.toDate());
    }

    /**
     * Database id, null for new entries.
     */
    @CheckForNull
    public Long getId() {
        return _id;
    }

    @Nonnull
    public UpdateEventType getEventType() {
        return _eventType;
    }

    @Nonnull
    public ItemId getItemId() {
        return _itemId;
    }

    @Nonnull
    public Date getCreatedAt() {
        return _createdAt;
    }

    public void setId(final Long id) {
        _id = id;
    }

    /**
     * Changing the type or item of a row that is already in a hash set changes its hash, so the
     * set can no longer find it.
     */
    public void setEventType(final UpdateEventType eventType) {
        _eventType = eventType;
    }

    public void setItemId(final ItemId itemId) {
        _itemId = itemId;
    }

    public void setCreatedAt(final Date createdAt) {
        _createdAt = createdAt;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DBUpdateEvent)) {
            return false;
        }
        final DBUpdateEvent other = (DBUpdateEvent) obj;
        // The enum is compared by identity, and id and createdAt are ignored: rows with ids 5 and
        // 9 but the same type and item are equal.
        return _eventType == other._eventType && Objects.equals(_itemId, other._itemId);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares; changing either method alone breaks set and
        // map lookups.
        return Objects.hash(_eventType, _itemId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", _id).add("eventType", _eventType).add("itemId", _itemId)
                .add("createdAt", _createdAt).toString();
    }
}
