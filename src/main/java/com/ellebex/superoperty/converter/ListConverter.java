package com.ellebex.superoperty.converter;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One value of a list of allowed values; the list comes from the {@link ListProvider} whose class
 * name is the converter argument.
 */
public class ListConverter implements Converter {

    /**
     * Provides the allowed values; needs a public no-argument constructor.
     */
    public interface ListProvider {

        @Nonnull
        List<String> getValues();
    }

    private final ListProvider _provider;

    public ListConverter(@Nonnull final String providerClassName) {
        try {
            // The class must implement ListProvider and have a no-argument constructor, otherwise
            // IllegalArgumentException. The provider is created once per converter.
            _provider = Class.forName(providerClassName).asSubclass(ListProvider.class).getDeclaredConstructor()
                    .newInstance();
        } catch (final ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("Cannot create list provider " + providerClassName, e);
        }
    }

    /**
     * The allowed values.
     */
    @Nonnull
    public ImmutableList<String> getValues() {
        // Copied on every call, so callers cannot change the provider's list.
        return ImmutableList.copyOf(_provider.getValues());
    }

    @Override
    @CheckForNull
    public Object convertToObject(@Nullable final String value) {
        // Only the empty string counts as empty. Blanks are not trimmed, so " a" must appear in
        // the list as it is.
        if (value == null || value.isEmpty()) {
            return null;
        }
        // The provider is asked on every conversion, so the allowed values can change without
        // redefining the property.
        if (!_provider.getValues().contains(value)) {
            throw new IllegalArgumentException("'" + value + "' is none of " + _provider.getValues());
        }
        return value;
    }

    @Override
    @CheckForNull
    public String convertFromObject(@Nullable final Object value) {
        return value == null ? null : value.toString();
    }
}
