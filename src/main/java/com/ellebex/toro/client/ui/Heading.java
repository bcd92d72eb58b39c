/*
 * Creates a SimplePanel whose element is an h tag named from level, so level 2 gives h2, holding
 * either a widget or plain text.
 */
package com.ellebex.toro.client.ui;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

public class Heading extends SimplePanel {

    public Heading(final Widget content, final int level) {
        super(DOM.createElement("h" + level));
        add(content);
    }

    public Heading(final String content, final int level) {
        super(DOM.createElement("h" + level));
        setText(content);
    }
    /**
     * Sets the element's text directly, replacing its child nodes.
     */
    public void setText(final String newText) {
        getElement().setInnerText(newText);
    }
}
