package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.Callback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This click handler simply delegate to the provided call.
 */
@ParametersAreNonnullByDefault
public final class DelegatingClickHandler implements ClickHandler {

	/**
	 * the callback to execute
	 */
	private final Callback _callback;

	/**
	 * Creates a new {@link DelegatingClickHandler}.
	 *
	 * @param callback
	 *            the callback to execute
	 */
	public DelegatingClickHandler(final Callback callback) {
		// Each click runs this callback once; the event itself is ignored.
		_callback = callback;
	}

	@Override
	public void onClick(final ClickEvent event) {
		_callback.call();
	}

}
