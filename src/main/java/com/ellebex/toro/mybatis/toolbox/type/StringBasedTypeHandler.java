/*
 * Maps a Java value of type T to a VARCHAR column through two conversion functions supplied by the
 * caller. Writes always bind the text form with setString. The three read paths share one helper
 * that skips conversion for SQL NULL. With Integer::valueOf and String::valueOf, 42 is written as
 * "42" and "42" reads back as 42.
 */
package com.ellebex.toro.mybatis.toolbox.type;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.apache.ibatis.type.JdbcType;

/**
 * Stores a value as string (VARCHAR) using the given conversions.
 *
 * @param <T> the mapped Java type
 */
public class StringBasedTypeHandler<T> extends AbstractDriverSpecificTypeHandler<T> {

    /**
     * Parses column text back into T; it is only called with non-null text.
     */
    private final Function<String, T> _fromString;
    private final Function<T, String> _toString;

    public StringBasedTypeHandler(final Function<String, T> fromString, final Function<T, String> toString) {
        _fromString = fromString;
        _toString = toString;
    }

    @Override
    public void setNonNullParameter(final PreparedStatement ps, final int i, final T parameter,
            final JdbcType jdbcType) throws SQLException {
        // The jdbcType argument is ignored, so the column is always bound as a string.
        ps.setString(i, _toString.apply(parameter));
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
    private T convert(@Nullable final String value) {
        // SQL NULL gives null without calling the parsing function.
        return value == null ? null : _fromString.apply(value);
    }
}
