/*
 * Puts a single content widget, passed at construction, into a SimplePanel carrying the "center"
 * style.
 */
package com.ellebex.toro.client.ui;

import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

public class CenterPanel extends SimplePanel {

    public CenterPanel(final Widget content) {
        this.setStyleName("center");
        this.add(content);
    }

}
