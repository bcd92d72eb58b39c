/*
 * Converts between a Java type T and a VARCHAR column for iBATIS through two functions a subclass
 * passes in: _toString for parameters, and _fromString both for read results and for parsed text.
 * Null stays null either way.
 */
package de.braretix.onx.common.integration.persistence.ibatis.typehandler;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import java.sql.SQLException;
import java.sql.Types;
import java.util.function.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Stores a value in its string form in a VARCHAR column.
 *
 * @param <T> the mapped Java type
 */
public class StringTypeHandlerCallback<T> implements TypeHandlerCallback {

    private final Function<String, T> _fromString;

    private final Function<T, String> _toString;

    protected StringTypeHandlerCallback(@Nonnull final Function<String, T> fromString, @Nonnull final Function<T, String> toString) {
        _fromString = fromString;
        _toString = toString;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setParameter(final ParameterSetter setter, @Nullable final Object parameter) throws SQLException {
        if (parameter == null) {
            setter.setNull(Types.VARCHAR);
        } else {
            // The cast to T is unchecked, so a parameter of the wrong type is only noticed once
            // _toString uses it.
            setter.setString(_toString.apply((T) parameter));
        }
    }

    @Override
    @CheckForNull
    public Object getResult(final ResultGetter getter) throws SQLException {
        // Delegates to valueOf, so a NULL column gives null; unlike the other handlers, the text
        // is neither trimmed nor checked for emptiness, so an empty string reaches _fromString.
        return valueOf(getter.getString());
    }

    @Override
    @CheckForNull
    public Object valueOf(@Nullable final String s) {
        return s == null ? null : _fromString.apply(s);
    }
}
