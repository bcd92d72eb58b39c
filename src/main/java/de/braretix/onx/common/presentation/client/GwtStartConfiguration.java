package de.braretix.onx.common.presentation.client;

import de.braretix.onx.common.presentation.shared.config.StartConfigurationField;

import javax.annotation.Nonnull;

/**
 * helper to get start configuration values set on the window object
 *
 */
public final class GwtStartConfiguration {
    /**
     * Static helper only; not instantiable.
     */
    private GwtStartConfiguration() {
    }

    @Nonnull
    public static <T> T get(@Nonnull final StartConfigurationField<T> field) {
        return field.convertFromString(get(field.getName()));
    }

    @Nonnull
    private static native String get(@Nonnull String key) /*-{
		return $wnd[key];
    }-*/;

}
