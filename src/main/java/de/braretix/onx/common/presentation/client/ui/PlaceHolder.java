package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A place holder widget.
 */
public interface PlaceHolder {

    /**
     * Replaces the place holder.
     * 
     * @param replacement
     *            the replacement, may be {@code null} to remove the place holder
     */
    void replace(@Nullable final IsWidget replacement);

    /**
     * Adds one or more style names to be added to the replacement.
     *
     * @param styleNames
     *            the style names to add
     */
    void addReplacementStyle(@Nonnull String... styleNames);

}
