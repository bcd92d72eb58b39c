/*
 * Shows a spinner in a single-child panel until replace swaps in the real widget. Style names are
 * collected in a set. They are applied to each replacement, and when new names arrive they are
 * also applied at once to whatever the panel currently shows, including the spinner.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashSet;

import javax.annotation.Nullable;

/**
 * A panel which contains a place holder widget (e.g. a spinner) that can be replaced by the real widget by calling
 * {@link PlaceHolderPanel#replace(IsWidget)}.
 */
public class PlaceHolderPanel extends Composite implements PlaceHolder {

    private final SimplePanel _placeHolderPanel = new SimplePanel();

    /**
     * Because this is a set, a name added twice is applied only once. Names are never removed, so
     * every replacement gets all names collected so far.
     */
    private final HashSet<String> _replacementStylesBuilder = new HashSet<>();

    public PlaceHolderPanel() {
        _placeHolderPanel.addStyleName("placeholder-panel");
        _placeHolderPanel.setWidget(new WaitSpinner());
        initWidget(_placeHolderPanel);
    }

    @Override
    public void replace(final IsWidget widget) {
        // Styles go on before the widget is placed in the panel. A null widget skips styling, and
        // setWidget(null) then empties the panel.
        applyStyles(widget);
        _placeHolderPanel.setWidget(widget);
    }

    @Override
    public void addReplacementStyle(final String... styleNames) {
        for (final String styleName : styleNames) {
            _replacementStylesBuilder.add(styleName);
        }
        // Styles apply at once to the current child, which is the spinner until replace has been
        // called.
        applyStyles(_placeHolderPanel.getWidget());
    }

    private void applyStyles(@Nullable final IsWidget widget) {
        if (widget != null) {
            final Widget w = widget.asWidget();
            for (final String styleName : _replacementStylesBuilder) {
                w.addStyleName(styleName);
            }
        }
    }
}
