package de.braretix.onx.mail.business.model;

import javax.annotation.Nonnull;

/**
 * The colors of the HTML mails, from the default design.
 */
public class ThemeMailModel {

    private final String _buttonColor;
    private final String _highlightColor;

    /**
     * Immutable. Both colors are stored as given, with no check that they are valid CSS colors.
     */
    public ThemeMailModel(@Nonnull final String buttonColor, @Nonnull final String highlightColor) {
        _buttonColor = buttonColor;
        _highlightColor = highlightColor;
    }

    /**
     * CSS color of the buttons.
     */
    @Nonnull
    public String getButtonColor() {
        return _buttonColor;
    }

    /**
     * CSS color of highlighted text and links.
     */
    @Nonnull
    public String getHighlightColor() {
        return _highlightColor;
    }
}
