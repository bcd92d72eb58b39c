/*
 * Named setting whose typed value converts to and from a non-null string form.
 */
package de.braretix.onx.common.presentation.shared.config;

import javax.annotation.Nonnull;

public interface StartConfigurationField<T> {
    @Nonnull
    T convertFromString(@Nonnull String text);

    @Nonnull
    String convertToString(@Nonnull T value);

    @Nonnull
    String getName();
}
