package de.braretix.onx.notifications.integration.persistence;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.notifications.business.model.BaseNotification;
import de.braretix.onx.notifications.business.model.NotificationMigrationStatus;
import de.braretix.onx.notifications.shared.model.NotificationId;

import java.time.LocalDate;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The notifications of the old notification center.
 */
@ParametersAreNonnullByDefault
public interface NotificationDAO {

    /**
     * Open (not yet handled) notifications created on or after {@code since} with an id greater than
     * {@code afterId} (all if null), ordered by id, at most {@code limit}.
     */
    @Nonnull
    ImmutableList<BaseNotification> getOpenNotificationsSince(LocalDate since, @Nullable NotificationId afterId, int limit);

    /**
     * Null while no status has been stored yet.
     */
    @CheckForNull
    NotificationMigrationStatus getNotificationMigrationStatus();

    /**
     * Stores the status, creating it if none is stored yet.
     */
    void setNotificationMigrationStatus(NotificationMigrationStatus status);
}
