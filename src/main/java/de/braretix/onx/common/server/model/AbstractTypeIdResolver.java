package de.braretix.onx.common.server.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase;

import java.io.IOException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A Jackson type id resolver ({@code JsonTypeInfo.Id.CUSTOM}) given by two typed functions: the id of a
 * value and the class of an id.
 *
 * @param <T> the base type
 */
public abstract class AbstractTypeIdResolver<T> extends TypeIdResolverBase {

    /**
     * @return the type id written for the value
     */
    @CheckForNull
    public abstract String toId(@CheckForNull T value, @CheckForNull Class<? extends T> suggestedType);

    /**
     * @return the class a value with the type id is read as
     */
    @Nonnull
    public abstract Class<? extends T> fromId(@Nonnull String id);

    @Override
    @SuppressWarnings("unchecked")
    public String idFromValue(final Object value) {
        // A null value is passed with a null suggested type. Otherwise its runtime class is the
        // suggestion.
        return toId((T) value, value == null ? null : (Class<? extends T>) value.getClass());
    }

    @Override
    @SuppressWarnings("unchecked")
    public String idFromValueAndType(final Object value, final Class<?> suggestedType) {
        // The casts are unchecked and do not fail here. A value that is not a T only fails inside
        // toId.
        return toId((T) value, (Class<? extends T>) suggestedType);
    }

    @Override
    public JavaType typeFromId(final DatabindContext context, final String id) throws IOException {
        // fromId must return a class for every id it accepts. constructType turns that class into
        // the type Jackson reads the value as.
        return context.constructType(fromId(id));
    }

    @Override
    public JsonTypeInfo.Id getMechanism() {
        return JsonTypeInfo.Id.CUSTOM;
    }
}
