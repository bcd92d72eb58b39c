/*
 * Pairs a dropdown entry's title with its click handler; TabbedViewImpl reads both package-private
 * fields directly when it builds the add-content menu.
 */
package de.braretix.gwt.user.client.ui.tabs;

import com.google.gwt.event.dom.client.ClickHandler;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DropdownTabData {

    final String _title;

    final ClickHandler _clickHandler;

    public DropdownTabData(final String title, final ClickHandler clickHandler) {
        _title = title;
        _clickHandler = clickHandler;
    }
}
