/*
 * Maps a Java type T that wraps a UUID to a UUID column for iBATIS: _toUuid supplies the UUID that
 * setParameter binds, and _fromUuid builds T from the UUID that getResult reads or valueOf parses.
 * Parameters are bound as Types.OTHER, and SQL NULL corresponds to Java null.
 */
package de.braretix.onx.common.integration.persistence.ibatis.typehandler;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import java.sql.SQLException;
import java.sql.Types;
import java.util.UUID;
import java.util.function.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Stores a value that wraps a UUID (tenant, chat and app ids) in a UUID column.
 *
 * @param <T> the mapped Java type
 */
public class UuidTypeHandlerCallback<T> implements TypeHandlerCallback {

    private final Function<UUID, T> _fromUuid;

    private final Function<T, UUID> _toUuid;

    protected UuidTypeHandlerCallback(@Nonnull final Function<UUID, T> fromUuid, @Nonnull final Function<T, UUID> toUuid) {
        _fromUuid = fromUuid;
        _toUuid = toUuid;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setParameter(final ParameterSetter setter, @Nullable final Object parameter) throws SQLException {
        if (parameter == null) {
            setter.setNull(Types.OTHER);
        } else {
            // Null and non-null values are both declared as Types.OTHER, so the parameter type is
            // the same either way.
            setter.setObject(_toUuid.apply((T) parameter), Types.OTHER);
        }
    }

    @Override
    @CheckForNull
    public Object getResult(final ResultGetter getter) throws SQLException {
        final Object value = getter.getObject();
        if (value == null) {
            return null;
        }
        // The driver may return a UUID or some other object; any other object goes through its
        // trimmed string form, and UUID.fromString throws IllegalArgumentException if that form is
        // malformed.
        return _fromUuid.apply(value instanceof UUID ? (UUID) value : UUID.fromString(value.toString().trim()));
    }

    @Override
    @CheckForNull
    public Object valueOf(@Nullable final String s) {
        // Blank or null text gives null; otherwise the trimmed text must be a valid UUID string.
        return s == null || s.trim().isEmpty() ? null : _fromUuid.apply(UUID.fromString(s.trim()));
    }
}
