package com.ellebex.toro.common.presentation.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.dom.client.Document;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.i18n.BasicConstants;

/**
 * A {@link ComplexPanel} that wraps a span element.
 */
public class SpanPanel extends ComplexPanel {

	/**
	 * Shared constants for subclasses; they are not used in this class.
	 */
	protected static final BasicConstants BASIC = I18nMediator.BASIC_CONSTANTS;

	/**
	 * Construct an unattached {@link SpanPanel}
	 */
	public SpanPanel() {
		// A span keeps the panel inline, unlike a div.
		setElement(Document.get().createSpanElement());
	}

	/**
	 * Construct an unattached {@link SpanPanel} and adds the given {@code widget} to it.
	 */
	public SpanPanel(final Widget widget) {
		this();
		add(widget);
	}

	/**
	 * Construct an unattached {@link SpanPanel} with the given {@code style}, and adds the {@code widget} to it.
	 */
	public SpanPanel(final Widget widget, final String style) {
		this(widget);
		setStyleName(style);
	}

	/**
	 * Construct an unattached {@link SpanPanel} with the given {@code style}
	 */
	public SpanPanel(final String style) {
		this();
		setStyleName(style);
	}

	@Override
	public void add(final Widget widget) {
		add(widget, getElement());
	}

	public void insert(final Widget widget, final int index) {
		// An index past the end appends instead of failing. An index equal to the size goes
		// through insert, which also appends there.
		if (getChildren().size() < index) {
			add(widget, getElement());
		} else {
			// The trailing true makes the insert also update the DOM, not only the child list.
			insert(widget, getElement(), index, true);
		}
	}
}
