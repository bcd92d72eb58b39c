/*
 * Pairs an icon type with an optional tooltip and acts as a factory for Icon and IconAnchor
 * widgets. Each create call builds a new widget. The tooltip becomes the widget's title only when
 * StringUtil.isBlank does not report it blank.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickHandler;

import de.braretix.onx.common.shared.util.StringUtil;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class IconAndTooltip {
    private final IconType _icon;
    private final String _tooltip;

    /**
     * The icon must be non-null by the package default; the tooltip may be null.
     */
    public IconAndTooltip(final IconType icon, @Nullable final String tooltip) {
        _icon= icon;
        _tooltip= tooltip;
    }

    public @Nonnull IconType getIcon() {
        return _icon;
    }

    public @CheckForNull String getTooltip() {
        return _tooltip;
    }

    /**
     * Create an icon with this characteristics.
     */
    public @Nonnull Icon createIcon() {
        final Icon icon= new Icon(_icon);

        // A blank tooltip leaves the title unset instead of setting an empty title.
        if (!StringUtil.isBlank(_tooltip)) {
            icon.setTitle(_tooltip);
        }

        return icon;
    }

    /**
     * The anchor navigates to the given history token. A non-null click handler is added in
     * addition to that navigation.
     */
    public @Nonnull IconAnchor createIconAnchor(final String targetHistoryToken, @Nullable final ClickHandler clickHandler) {
        final IconAnchor icon= new IconAnchor();
        icon.setIcon(_icon);
        icon.setTargetHistoryToken(targetHistoryToken);

        if (!StringUtil.isBlank(_tooltip)) {
            icon.setTitle(_tooltip);
        }

        if (clickHandler != null) {
            icon.addClickHandler(clickHandler);
        }

        return icon;
    }

}
