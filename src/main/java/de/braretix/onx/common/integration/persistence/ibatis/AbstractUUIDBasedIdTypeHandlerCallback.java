package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;

import java.sql.SQLException;
import java.sql.Types;
import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * iBATIS type handler of an id made of a UUID: the id is written as its UUID (a uuid column; null as
 * null) and read back from it.
 *
 * @param <T> the id type
 */
public abstract class AbstractUUIDBasedIdTypeHandlerCallback<T extends AbstractUUIDBasedId> implements TypeHandlerCallback {

    private final Class<T> _type;

    protected AbstractUUIDBasedIdTypeHandlerCallback(@Nonnull final Class<T> type) {
        _type = type;
    }

    /**
     * @return the id of the UUID
     */
    @Nonnull
    protected abstract T createId(@Nonnull UUID uuid);

    @Override
    public void setParameter(final ParameterSetter setter, final Object parameter) throws SQLException {
        if (parameter == null) {
            // Null is bound with Types.OTHER to fit the uuid column.
            setter.setNull(Types.OTHER);
        } else if (parameter instanceof UUID) {
            // A plain UUID is passed through, so statements may take either the id or its UUID.
            setter.setObject(parameter);
        } else {
            // Any other type fails with ClassCastException.
            setter.setObject(_type.cast(parameter).getId());
        }
    }

    @Override
    public Object getResult(final ResultGetter getter) throws SQLException {
        final Object value = getter.getObject();
        if (value == null) {
            return null;
        }
        // Drivers may return the uuid as UUID or as text; a string that is no UUID makes
        // fromString throw.
        return createId(value instanceof UUID ? (UUID) value : UUID.fromString(value.toString()));
    }

    @Override
    public Object valueOf(final String s) {
        // Null stays null.
        return s == null ? null : createId(UUID.fromString(s));
    }
}
