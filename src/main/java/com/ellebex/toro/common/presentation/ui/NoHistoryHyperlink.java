/*
 * Hover link styled with gwt-Hyperlink in both base constructors. The text and click-handler
 * constructors chain through the no-argument one, so the style class is always added first and
 * then the text, then the handler.
 */
package com.ellebex.toro.common.presentation.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickHandler;

import de.braretix.onx.components.presentation.client.ui.HoverLink;

/**
 * Hyperlink, that does not add to the history.
 */
public class NoHistoryHyperlink extends HoverLink {

    public NoHistoryHyperlink() {
        super();
        addStyleName("gwt-Hyperlink");
    }

    protected NoHistoryHyperlink(final Element container) {
        super(container);
        addStyleName("gwt-Hyperlink");
    }

    public NoHistoryHyperlink(final String content) {
        this();
        setText(content);
    }

    public NoHistoryHyperlink(final String content, final ClickHandler clickHandler) {
        this(content);
        addClickHandler(clickHandler);
    }
}
