/*
 * Describes a notification-list mail: the shared MailModel parts plus a headline, a button, a link
 * to the overview, the listed entries and a count of entries left out. The nested interface is one
 * listed entry.
 */
package de.braretix.onx.mail.business.model;

import com.google.common.collect.ImmutableList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A mail listing notifications of the notification service.
 */
public interface NotificationListMailModel extends MailModel {

    @Nonnull
    String getHeadline();

    /**
     * Number of further notifications not listed.
     */
    int getAdditionalNotificationCount();

    @Nonnull
    String getButtonText();

    /**
     * Link to the notification overview.
     */
    @Nonnull
    String getNotificationsUrl();

    @Nonnull
    ImmutableList<NotificationMailModel> getNotificationMailModels();

    /**
     * One listed notification.
     */
    interface NotificationMailModel {

        @Nonnull
        String getAppId();

        @Nonnull
        String getAppIconPath();

        @Nonnull
        String getAppBackgroundColor();

        @Nonnull
        String getAppName();

        /**
         * The timestamp is a String, so the template gets it as text.
         */
        @Nonnull
        String getTimestamp();

        @Nonnull
        String getTitle();

        /**
         * Container, author and secondary text may be null, so the template must check them before
         * use.
         */
        @CheckForNull
        String getContainerName();

        @CheckForNull
        String getAuthorName();

        @Nonnull
        String getText();

        @CheckForNull
        String getSecondaryText();

        @Nonnull
        String getUrl();
    }
}
