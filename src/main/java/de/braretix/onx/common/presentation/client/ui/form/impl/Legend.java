package de.braretix.onx.common.presentation.client.ui.form.impl;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Widget;

/**
 * The bootstrap legend of a form section, which also lets widgets be inserted at a position (e.g.
 * before the collapse trigger).
 */
public class Legend extends com.github.gwtbootstrap.client.ui.Legend {

    public Legend() {
    }

    public Legend(final String text) {
        super(text);
    }

    /**
     * Inserts the widget as child of the given element (of this legend) at the given index.
     */
    @Override
    public void insert(final Widget child, final Element container, final int beforeIndex, final boolean domInsert) {
        // The override only delegates to the superclass; it lets callers of this class use this
        // insert as public API.
        super.insert(child, container, beforeIndex, domInsert);
    }
}
