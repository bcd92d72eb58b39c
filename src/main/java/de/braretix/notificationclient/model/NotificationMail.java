/*
 * Holds what one mail carries, as Jackson reads it from JSON: a list of NotificationMailItem
 * entries to show and a count of further notifications left out of that list. Instances are
 * immutable, and the list getter never returns null.
 */
package de.braretix.notificationclient.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A mail of notifications the notification service asks to send to a person: the notifications
 * shown and the number of further ones not shown.
 */
public final class NotificationMail {

    private final ImmutableList<NotificationMailItem> _notifications;
    private final int _additionalNotificationCount;

    @JsonCreator
    public NotificationMail(@JsonProperty("notifications") @Nullable final List<NotificationMailItem> notifications,
            @JsonProperty("additionalNotificationCount") final int additionalNotificationCount) {
        // A missing or null list becomes an empty list. Otherwise the elements are copied into an
        // ImmutableList, so later changes to the caller's list don't show here, and a null element
        // makes Guava throw.
        _notifications = notifications == null ? ImmutableList.of() : ImmutableList.copyOf(notifications);
        _additionalNotificationCount = additionalNotificationCount;
    }

    @Nonnull
    public ImmutableList<NotificationMailItem> getNotifications() {
        return _notifications;
    }

    public int getAdditionalNotificationCount() {
        return _additionalNotificationCount;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("notifications", _notifications)
                .add("additionalNotificationCount", _additionalNotificationCount).toString();
    }
}
