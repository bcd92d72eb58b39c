/*
 * iBatis 2 DAO that runs named statements of the Notification namespace, passing parameters as
 * maps keyed by the names those statements use. Open notifications are read with a start date, an
 * id to continue after and a limit. The migration status is read as a raw row map and converted
 * here, and it is written as an update that falls back to an insert.
 */
package de.braretix.onx.notifications.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableList;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.notifications.business.model.BaseNotification;
import de.braretix.onx.notifications.business.model.NotificationMigrationStatus;
import de.braretix.onx.notifications.integration.persistence.NotificationDAO;
import de.braretix.onx.notifications.shared.model.NotificationId;

import java.sql.Date;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

/**
 * Implementation of {@link NotificationDAO} based on iBatis 2 (namespace {@code Notification}).
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisNotificationDAO implements NotificationDAO {

    /**
     * Prefix for every statement name, e.g. getOpenNotificationsSince becomes
     * Notification.getOpenNotificationsSince.
     */
    private static final String NAMESPACE = "Notification.";

    private final SqlMapClient _sqlMapper;

    @Autowired
    public IbatisNotificationDAO(@Qualifier("sqlMapClient") final SqlMapClient sqlMapper) {
        _sqlMapper = sqlMapper;
    }

    @Override
    public ImmutableList<BaseNotification> getOpenNotificationsSince(final LocalDate since,
            @Nullable final NotificationId afterId, final int limit) {
        final Map<String, Object> params = new HashMap<>();
        // java.sql.Date.valueOf keeps the year, month and day of the LocalDate as a JDBC date.
        params.put("since", Date.valueOf(since));
        params.put("afterId", afterId);
        params.put("limit", limit);
        return IbatisDAOUtil.wrappedQueryForImmutableList(_sqlMapper, NAMESPACE + "getOpenNotificationsSince", params);
    }

    @Override
    @CheckForNull
    public NotificationMigrationStatus getNotificationMigrationStatus() {
        final Map<String, Object> row =
                IbatisDAOUtil.wrappedQueryForObject(_sqlMapper, NAMESPACE + "getNotificationMigrationStatus");
        // No row gives null, which NotificationReadWriteDataServiceImpl turns into its default
        // status.
        if (row == null) {
            return null;
        }
        // Read as Number so any numeric type the driver returns converts, e.g. 42 becomes
        // NotificationId 42.
        final Number lastId = (Number) row.get("lastMigratedNotificationId");
        // Only a Boolean TRUE means running, so null or a numeric 1 reads as not running. The
        // start value must be a java.util.Date or a subtype, or the cast throws
        // ClassCastException.
        return new NotificationMigrationStatus(Boolean.TRUE.equals(row.get("running")),
                lastId == null ? null : new NotificationId(lastId.longValue()),
                (java.util.Date) row.get("migrationStartAt"));
    }

    @Override
    public void setNotificationMigrationStatus(final NotificationMigrationStatus status) {
        final Map<String, Object> params = new HashMap<>();
        params.put("running", status.isRunning());
        params.put("lastMigratedNotificationId", status.getLastMigratedNotificationId());
        params.put("migrationStartAt", status.getMigrationStartAt());
        // Update first and insert only when zero rows changed, so the first save creates the row
        // and later saves overwrite it.
        if (IbatisDAOUtil.wrappedUpdate(_sqlMapper, NAMESPACE + "updateNotificationMigrationStatus", params) == 0) {
            IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "insertNotificationMigrationStatus", params);
        }
    }
}
