package de.braretix.onx.components.presentation.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.client.ui.impl.HyperlinkImpl;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A link which does not navigate but hover on this link is quite like a link.
 */
@ParametersAreNonnullByDefault
public class HoverLink extends Widget implements HasClickHandlers, HasText {

	private static final HyperlinkImpl IMPL = GWT.create(HyperlinkImpl.class);
	private final Element _anchorElem;
	
	/**
	 * Every handler added through addClickHandler is tracked here so that removeAllClickHandlers
	 * can detach them later.
	 */
	protected final Collection<HandlerRegistration> _clickHandlerRegistrations = new ArrayList<HandlerRegistration>();
	private String _linktext = null;

	/**
	 * 
	 * @param container
	 *            the widgets corresponding dom element
	 */
	protected HoverLink(final Element container) {
		setElement(container);

		_anchorElem = DOM.createAnchor();
		DOM.appendChild(getElement(), _anchorElem);
		// A "javascript:" href keeps the element focusable and styled like a link without
		// navigating anywhere.
		_anchorElem.setPropertyString("href", "javascript:");

		sinkEvents(Event.ONCLICK);
	}

	public HoverLink() {
		this(DOM.createDiv());
	}

	public HoverLink(final @Nullable String linktext) {
		this();

		setText(linktext);
	}

	@Override
	public void setText(final String linktext) {
		_linktext = linktext;
		// The text is set as inner text, so markup is not interpreted. Calling this replaces any
		// elements previously added with setInnerElement.
		_anchorElem.setInnerText(linktext);
	}

	/**
	 * The text is cleared first so that the element becomes the link's only visible content. Note
	 * that getText then returns "".
	 */
	public void setInnerElement(final Element element) {
		setText("");
		DOM.appendChild(_anchorElem, element);
	}

	public HoverLink(final @Nullable String linktext, final @Nullable String stylename) {
		this(linktext);
		if (stylename != null) {
			addStyleName(stylename);
		}
	}

	/**
	 * A hoverlink which does something when it is clicked.
	 * 
	 * @param linktext
	 *            the text of this link
	 * @param stylename
	 *            will be added as style name to the underlying element
	 * @param handler
	 *            a callback or event listener which defines the action of this link
	 */
	public HoverLink(final @Nullable String linktext, final @Nullable String stylename, final ClickHandler handler) {
		this(linktext, stylename);
		addClickHandler(handler);
	}

	@Override
	public HandlerRegistration addClickHandler(final ClickHandler handler) {
		final HandlerRegistration clickHandler = addHandler(handler, ClickEvent.getType());
		_clickHandlerRegistrations.add(clickHandler);
		return clickHandler;
	}

	/**
	 * Renders the tabindex attribute on the Hoverlink. This makes the link accessible via Keyboard.
	 * This way you can trigger the click event by using the enter/return-key
	 */
	public void setTabIndex(final int index) {
		_anchorElem.setAttribute("tabindex", String.valueOf(index));
	}

	/**
	 * Very ugly implementation (hack) for removing all click handlers. You can use this if you want to set another click handlers after you added
	 * some.
	 */
	public void removeAllClickHandlers() {
		for (final HandlerRegistration handler : _clickHandlerRegistrations) {
			handler.removeHandler();
		}
		// The list is cleared so a later call does not remove the same registrations twice.
		_clickHandlerRegistrations.clear();
	}

	@Override
	public void onBrowserEvent(final Event event) {
		// Handlers run before the default action is prevented.
		super.onBrowserEvent(event);
		// The default action is suppressed for every event type except clicks that HyperlinkImpl
		// declines to handle as a click.
		boolean prevent = true;

		switch (DOM.eventGetType(event)) {
		case Event.ONCLICK:
			// Clicks that HyperlinkImpl does not treat as a plain click, such as modified clicks,
			// keep their browser default.
			if (!IMPL.handleAsClick(event)) {
				prevent = false;
			}
			break;
		default:
			break;
		}

		if (prevent) {
			event.preventDefault();
		}
	}

	@Override
	public String getText() {
		return _linktext;
	}
}
