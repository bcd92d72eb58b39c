package de.braretix.onx.design.shared.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A theme: a name and its attribute values.
 */
public interface ITheme {

    @CheckForNull
    ThemeId getId();

    @CheckForNull
    String getName();

    boolean isDefaultTheme();

    /**
     * Never null, but may be empty.
     */
    @Nonnull
    Iterable<? extends IThemeAttribute> getThemeAttributes();
}
