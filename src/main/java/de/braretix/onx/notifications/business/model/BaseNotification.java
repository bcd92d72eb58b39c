/*
 * Mutable bean for a stored notification of the old notification center. iBatis builds it with the
 * no-argument constructor and fills it through the setters, and other code reads it through the
 * getters. Every field but the attributes starts as null, so the non-null getters hold only after
 * their setters have run. setAttributes copies into an immutable map, so neither the caller's
 * later changes nor readers can alter the stored attributes.
 */
package de.braretix.onx.notifications.business.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.notifications.business.NotificationAttribute;
import de.braretix.onx.notifications.shared.model.NotificationId;
import de.braretix.onx.notifications.shared.model.NotificationType;

import java.util.Date;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A notification of the old notification center, as stored in the database.
 */
public class BaseNotification {

    private NotificationId _id;
    private NotificationType _type;
    private PersonId _receiverId;
    private PersonId _originatorId;
    private EntityId _entityId;
    private ItemId _subjectId;
    private Date _createDate;
    /**
     * Starts empty rather than null, so getAttributes has a value even when no attributes are set.
     */
    private ImmutableMap<NotificationAttribute, String> _attributes = ImmutableMap.of();

    /**
     * Used by iBatis.
     */
    @Deprecated
    public BaseNotification() {
    }

    @Nonnull
    public NotificationId getId() {
        return _id;
    }

    public void setId(final NotificationId id) {
        _id = id;
    }

    @Nonnull
    public NotificationType getType() {
        return _type;
    }

    public void setType(final NotificationType type) {
        _type = type;
    }

    @Nonnull
    public PersonId getReceiverId() {
        return _receiverId;
    }

    public void setReceiverId(final PersonId receiverId) {
        _receiverId = receiverId;
    }

    /**
     * The person who caused the notification, null if none.
     */
    @CheckForNull
    public PersonId getOriginatorId() {
        return _originatorId;
    }

    public void setOriginatorId(@Nullable final PersonId originatorId) {
        _originatorId = originatorId;
    }

    @CheckForNull
    public EntityId getEntityId() {
        return _entityId;
    }

    public void setEntityId(@Nullable final EntityId entityId) {
        _entityId = entityId;
    }

    /**
     * The item the notification is about (e.g. an entity version), null if none.
     */
    @CheckForNull
    public ItemId getSubjectId() {
        return _subjectId;
    }

    public void setSubjectId(@Nullable final ItemId subjectId) {
        _subjectId = subjectId;
    }

    @Nonnull
    public Date getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(final Date createDate) {
        // The Date instance is kept, not copied, and getCreateDate returns that same instance.
        _createDate = createDate;
    }

    @Nonnull
    public ImmutableMap<NotificationAttribute, String> getAttributes() {
        return _attributes;
    }

    public void setAttributes(final Map<NotificationAttribute, String> attributes) {
        // copyOf keeps the entry order of the given map and throws NullPointerException on a null
        // map, key or value.
        _attributes = ImmutableMap.copyOf(attributes);
    }

    @Override
    public String toString() {
        // Prints every field, attributes included, so a notification can be logged in full.
        return MoreObjects.toStringHelper(this).add("id", _id).add("type", _type).add("receiverId", _receiverId)
                .add("originatorId", _originatorId).add("entityId", _entityId).add("subjectId", _subjectId)
                .add("createDate", _createDate).add("attributes", _attributes).toString();
    }
}
