package de.braretix.onx.mybatis.typehandler;

import com.ellebex.toro.mybatis.toolbox.SupportedJdbcDriver;
import com.ellebex.toro.mybatis.toolbox.type.AbstractDriverSpecificTypeHandler;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;
import java.util.function.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.ibatis.type.JdbcType;

/**
 * Stores an id that wraps a UUID: as UUID on PostgreSQL, as its string form on Oracle.
 *
 * @param <T> the id type
 */
public abstract class AbstractUuidIdTypeHandler<T> extends AbstractDriverSpecificTypeHandler<T> {

    private final Function<UUID, T> _fromUuid;

    private final Function<T, UUID> _toUuid;

    protected AbstractUuidIdTypeHandler(@Nonnull final Function<UUID, T> fromUuid, @Nonnull final Function<T, UUID> toUuid) {
        _fromUuid = fromUuid;
        _toUuid = toUuid;
    }

    @Override
    public void setNonNullParameter(final PreparedStatement ps, final int i, final T parameter, final JdbcType jdbcType)
            throws SQLException {
        final UUID uuid = _toUuid.apply(parameter);
        if (getJdbcDriver() == SupportedJdbcDriver.ORACLE) {
            ps.setString(i, uuid.toString());
        } else {
            ps.setObject(i, uuid);
        }
    }

    @Override
    @CheckForNull
    public T getNullableResult(final ResultSet rs, final String columnName) throws SQLException {
        return convert(rs.getObject(columnName));
    }

    @Override
    @CheckForNull
    public T getNullableResult(final ResultSet rs, final int columnIndex) throws SQLException {
        return convert(rs.getObject(columnIndex));
    }

    @Override
    @CheckForNull
    public T getNullableResult(final CallableStatement cs, final int columnIndex) throws SQLException {
        return convert(cs.getObject(columnIndex));
    }

    @CheckForNull
    private T convert(@Nullable final Object value) {
        if (value == null) {
            return null;
        }
        return _fromUuid.apply(value instanceof UUID ? (UUID) value : UUID.fromString(value.toString().trim()));
    }
}
