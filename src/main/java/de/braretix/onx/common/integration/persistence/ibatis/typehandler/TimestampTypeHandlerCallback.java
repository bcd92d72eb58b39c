/*
 * Maps a Java type T to a TIMESTAMP column for iBATIS: setParameter writes the epoch milliseconds
 * from _toMillis as a java.sql.Timestamp, while getResult and valueOf both hand a Timestamp to
 * _fromTimestamp. Null on either side stays null.
 */
package de.braretix.onx.common.integration.persistence.ibatis.typehandler;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.function.Function;
import java.util.function.ToLongFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Stores a point in time (joda DateTime, Instant, DateWithoutTimezone) in a TIMESTAMP column.
 *
 * @param <T> the mapped Java type
 */
public class TimestampTypeHandlerCallback<T> implements TypeHandlerCallback {

    private final Function<Timestamp, T> _fromTimestamp;

    private final ToLongFunction<T> _toMillis;

    protected TimestampTypeHandlerCallback(@Nonnull final Function<Timestamp, T> fromTimestamp, @Nonnull final ToLongFunction<T> toMillis) {
        _fromTimestamp = fromTimestamp;
        _toMillis = toMillis;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setParameter(final ParameterSetter setter, @Nullable final Object parameter) throws SQLException {
        if (parameter == null) {
            setter.setNull(Types.TIMESTAMP);
        } else {
            // The Timestamp is built from a long count of milliseconds since the epoch, so nothing
            // finer than a millisecond is written.
            setter.setTimestamp(new Timestamp(_toMillis.applyAsLong((T) parameter)));
        }
    }

    @Override
    @CheckForNull
    public Object getResult(final ResultGetter getter) throws SQLException {
        final Timestamp value = getter.getTimestamp();
        // Here a null reference itself signals SQL NULL, so no wasNull call is needed as in the
        // long handler.
        return value == null ? null : _fromTimestamp.apply(value);
    }

    @Override
    @CheckForNull
    public Object valueOf(@Nullable final String s) {
        // The trimmed text must follow the yyyy-[m]m-[d]d hh:mm:ss[.f...] form that
        // Timestamp.valueOf accepts, which throws IllegalArgumentException otherwise; blank text
        // gives null.
        return s == null || s.trim().isEmpty() ? null : _fromTimestamp.apply(Timestamp.valueOf(s.trim()));
    }
}
