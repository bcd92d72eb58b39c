/*
 * Single-child panel carrying the jc-full-page style class; the second constructor also sets its
 * content widget.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

public class FullPage extends SimplePanel {
    public FullPage() {
        addStyleName("jc-full-page");
    }

    public FullPage(final Widget widget) {
        this();
        setWidget(widget);
    }

}
