/*
 * Colour swatch control for a theme attribute that starts out white and reports only colours the
 * user picks, as style strings, to its presenter.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import com.ellebex.toro.common.shared.model.Color;

public class ColorAttributeControl extends ColorChooser implements ThemeAttributeControl {
    private static final Color DEFAULT_INIT_COLOR = new Color("#ffffff");

    private Presenter _presenter;

    public ColorAttributeControl() {
        setColor(DEFAULT_INIT_COLOR);
    }

    @Override
    public void setPresenter(final Presenter presenter) {
        _presenter = presenter;
    }

    @Override
    protected void setColorByUser(final Color pickedColor) {
        super.setColorByUser(pickedColor);
        if (_presenter != null) {
            _presenter.handleAttributeChanged(pickedColor.getStyleString());
        }
    }

    @Override
    public void setValue(final String value) {
        // A null value keeps the current colour rather than clearing it.
        if (value != null) {
            setColor(new Color(value));
        }
    }

    @Override
    public String getValue() {
        final Color currentColor = getColor();
        return currentColor != null ? currentColor.getStyleString() : null;
    }
}
