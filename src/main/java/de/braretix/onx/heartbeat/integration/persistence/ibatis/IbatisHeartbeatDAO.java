/*
 * Reads the database's current time through a single iBatis statement, as a check that the
 * database answers; a null result is reported as an SQLException.
 */
package de.braretix.onx.heartbeat.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.heartbeat.integration.persistence.HeartbeatDAO;

import java.sql.SQLException;
import java.util.Date;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

/**
 * iBatis implementation (statement "Heartbeat.selectNow": the current timestamp of the database).
 */
@Repository
public class IbatisHeartbeatDAO implements HeartbeatDAO {

    /**
     * The statement id is this namespace plus ".selectNow".
     */
    private static final String NAMESPACE = "Heartbeat";

    private final SqlMapClient _sqlMapClient;

    @Autowired
    public IbatisHeartbeatDAO(@Qualifier("sqlMapClient") final SqlMapClient sqlMapClient) {
        _sqlMapClient = sqlMapClient;
    }

    @Override
    @Nonnull
    public Date selectNow() throws SQLException {
        // The cast expects the statement to map its result to java.util.Date; another type fails
        // with ClassCastException.
        final Date now = (Date) _sqlMapClient.queryForObject(NAMESPACE + ".selectNow");
        // A null answer becomes an SQLException, so the @Nonnull return always holds and callers
        // handle a single failure type.
        if (now == null) {
            throw new SQLException("The database returned no time");
        }
        return now;
    }
}
