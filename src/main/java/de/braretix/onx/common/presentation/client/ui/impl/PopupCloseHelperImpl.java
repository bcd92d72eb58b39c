/*
 * Detects when a popup should close: on mouse-down or touch-start outside the ignored elements
 * and, depending on the mode, on history changes. registerHandler installs both listeners, first
 * dropping any earlier ones. Both paths reach the handler set through setHandler. The ignore list
 * and the mode are read when each event arrives, so changing them after registration takes effect
 * at once.
 */
package de.braretix.onx.common.presentation.client.ui.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.History;

import de.braretix.onx.common.presentation.client.ui.PopupCloseHelper;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PopupCloseHelperImpl implements PopupCloseHelper {

	/**
	 * remove in considerElement drops only one occurrence, so an element ignored twice must be
	 * considered twice.
	 */
	private final List<Element> _ignoredElements = Lists.newLinkedList();

	@Nonnull
	private ImmutableList<HandlerRegistration> _handlerRegistragions = ImmutableList.of();

	@Nonnull
	private HistoyMode _historyMode = HistoyMode.CONSIDER_HISTORY_CHANGE;

	@CheckForNull
	private ClosePopupClickHandler _handler;

	/**
	 * Returns true when the event target is an element that is, or lies inside, any ignored
	 * element. A target that is not an element returns false and therefore counts as outside.
	 */
	private static boolean eventTargetsElements(final Iterable<Element> elements, final NativeEvent event) {
		final EventTarget target = event.getEventTarget();
		if (Element.is(target)) {
			final Element element = Element.as(target);
			for (final Element elem : elements) {
				if (elem.isOrHasChild(element)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void ignoreElement(final Element element) {
		_ignoredElements.add(element);
	}

	@Override
	public void considerElement(final Element element) {
		_ignoredElements.remove(element);
	}

	@Override
	public void setHandler(final ClosePopupClickHandler handler) {
		_handler = handler;
	}

	@Override
	public void setHistoryMode(final HistoyMode historyMode) {
		_historyMode = historyMode;

	}

	@Override
	public void registerHandler() {
		// Unregistering first keeps repeated calls from stacking listeners, which would otherwise
		// fire the close handler several times per event.
		unregisterHandler();

		final HandlerRegistration historyHandler =
			History.addValueChangeHandler(new ValueChangeHandler<String>() {

				@Override
				public void onValueChange(final ValueChangeEvent<String> event) {
					if (_historyMode == HistoyMode.CONSIDER_HISTORY_CHANGE) {
						handleClick();
					}
				}
			});
		final HandlerRegistration nativeHandler = Event.addNativePreviewHandler(new Event.NativePreviewHandler() {

			@Override
			public void onPreviewNativeEvent(final Event.NativePreviewEvent event) {
				switch (event.getTypeInt()) {
					case Event.ONMOUSEDOWN:
					case Event.ONTOUCHSTART:
						// Only press events are checked. A preview that was already canceled does
						// not close the popup.
						if (!eventTargetsElements(_ignoredElements, Event.as(event.getNativeEvent())) && !event.isCanceled()) {
							handleClick();
						}
						break;
					default:
						// NO-OP
						break;
				}
			}
		});
		_handlerRegistragions = ImmutableList.of(historyHandler, nativeHandler);
	}

	private void handleClick() {
		// Without a handler, events are observed but nothing happens.
		if (_handler != null) {
			_handler.onClick();
		}
	}

	@Override
	public void unregisterHandler() {
		for (final HandlerRegistration r :_handlerRegistragions) {
			r.removeHandler();
		}
		// Resetting to empty keeps a second unregisterHandler call from removing the same
		// registrations again.
		_handlerRegistragions = ImmutableList.of();
	}
}
