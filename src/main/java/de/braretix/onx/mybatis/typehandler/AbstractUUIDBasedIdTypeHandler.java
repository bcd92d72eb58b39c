/*
 * Base MyBatis handler for ids that wrap a UUID; a subclass only supplies createId. How a value is
 * written depends on the driver that getJdbcDriver reports. Every read fetches the column as text
 * and goes through convert, so all subclasses share one null and error path.
 */
package de.braretix.onx.mybatis.typehandler;

import com.ellebex.toro.mybatis.toolbox.SupportedJdbcDriver;
import com.ellebex.toro.mybatis.toolbox.type.AbstractDriverSpecificTypeHandler;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.ibatis.type.JdbcType;

/**
 * Maps an id that wraps a UUID: bound as uuid on Postgres and as its string form on other
 * databases; read from the string form of the column.
 *
 * @param <T> the id type
 */
public abstract class AbstractUUIDBasedIdTypeHandler<T extends AbstractUUIDBasedId> extends AbstractDriverSpecificTypeHandler<T> {

    /**
     * @return the id of the uuid
     */
    @Nonnull
    protected abstract T createId(@Nonnull UUID uuid);

    @Override
    public void setNonNullParameter(final PreparedStatement ps, final int i, final T parameter, final JdbcType jdbcType)
            throws SQLException {
        // Postgres receives the UUID object itself; other drivers get its 36-character text form,
        // which the reads can parse back.
        if (getJdbcDriver() == SupportedJdbcDriver.POSTGRES) {
            ps.setObject(i, parameter.getId());
        } else {
            ps.setString(i, parameter.getId().toString());
        }
    }

    @Override
    @CheckForNull
    public T getNullableResult(final ResultSet rs, final String columnName) throws SQLException {
        return convert(rs.getString(columnName));
    }

    @Override
    @CheckForNull
    public T getNullableResult(final ResultSet rs, final int columnIndex) throws SQLException {
        return convert(rs.getString(columnIndex));
    }

    @Override
    @CheckForNull
    public T getNullableResult(final CallableStatement cs, final int columnIndex) throws SQLException {
        return convert(cs.getString(columnIndex));
    }

    @CheckForNull
    private T convert(@Nullable final String value) throws SQLException {
        // A SQL NULL arrives as a null string and becomes a null id rather than an error.
        if (value == null) {
            return null;
        }
        try {
            // trim accepts text padded with spaces; anything UUID.fromString rejects throws
            // IllegalArgumentException.
            return createId(UUID.fromString(value.trim()));
        } catch (final IllegalArgumentException e) {
            // Rethrown as SQLException, with the raw value in the message and the parse error kept
            // as cause.
            throw new SQLException("Not a uuid: " + value, e);
        }
    }
}
