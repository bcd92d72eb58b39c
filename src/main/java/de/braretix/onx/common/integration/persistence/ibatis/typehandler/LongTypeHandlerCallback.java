/*
 * Converts between a Java type T and a BIGINT column for iBATIS through two functions a subclass
 * passes in: _toLong turns T into the long that setParameter writes, and _fromLong builds T from
 * the long that getResult reads or valueOf parses. A SQL NULL maps to Java null in both
 * directions.
 */
package de.braretix.onx.common.integration.persistence.ibatis.typehandler;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import java.sql.SQLException;
import java.sql.Types;
import java.util.function.LongFunction;
import java.util.function.ToLongFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Stores a value that wraps a number (the project's long ids) in a BIGINT column.
 *
 * @param <T> the mapped Java type
 */
public class LongTypeHandlerCallback<T> implements TypeHandlerCallback {

    private final LongFunction<T> _fromLong;

    private final ToLongFunction<T> _toLong;

    protected LongTypeHandlerCallback(@Nonnull final LongFunction<T> fromLong, @Nonnull final ToLongFunction<T> toLong) {
        _fromLong = fromLong;
        _toLong = toLong;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setParameter(final ParameterSetter setter, @Nullable final Object parameter) throws SQLException {
        if (parameter == null) {
            setter.setNull(Types.BIGINT);
        } else {
            setter.setLong(_toLong.applyAsLong((T) parameter));
        }
    }

    @Override
    @CheckForNull
    public Object getResult(final ResultGetter getter) throws SQLException {
        final long value = getter.getLong();
        // getLong yields a number even for a SQL NULL, so wasNull, asked after the read, decides
        // whether null is returned instead.
        return getter.wasNull() ? null : _fromLong.apply(value);
    }

    @Override
    @CheckForNull
    public Object valueOf(@Nullable final String s) {
        // Blank or null text gives null; " 42 " is trimmed to 42, and non-numeric text makes
        // Long.parseLong throw NumberFormatException.
        return s == null || s.trim().isEmpty() ? null : _fromLong.apply(Long.parseLong(s.trim()));
    }
}
