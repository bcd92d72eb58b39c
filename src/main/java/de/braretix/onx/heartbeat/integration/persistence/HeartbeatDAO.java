package de.braretix.onx.heartbeat.integration.persistence;

import java.sql.SQLException;
import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Checks that the database answers.
 */
public interface HeartbeatDAO {

    /**
     * @return the current time of the database
     * @throws SQLException if the database does not answer
     */
    @Nonnull
    Date selectNow() throws SQLException;
}
