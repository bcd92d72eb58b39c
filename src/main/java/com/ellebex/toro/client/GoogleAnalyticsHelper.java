/*
 * Sends a page view to the page's Google Analytics tracker each time the client history changes.
 * create registers a listener for HistoryChangedEvent only when an account id with text is given,
 * so without one nothing is ever tracked. The listener reads the current history token and hands
 * it to a native JavaScript call.
 */
package com.ellebex.toro.client;

import com.ellebex.toro.client.event.EventListener;
import com.ellebex.toro.client.event.HistoryChangedEvent;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.ellebex.toro.util.client.LoggingUtil;
import com.google.gwt.user.client.History;

import de.braretix.onx.common.presentation.client.events.EventManager;

import javax.annotation.Nonnull;

/**
 * create google analytics client and set page view onChangeToken events.
 */
public final class GoogleAnalyticsHelper implements EventListener<HistoryChangedEvent> {
	
	/**
	 * Tracking account id; create only builds an instance after checking that it has text.
	 */
	private final String _account;

	private GoogleAnalyticsHelper(final String account) {
		_account = account;
	}

	public static void create(final String account, @Nonnull final EventManager eventManager) {
		if (ClientStringUtil.hasText(account)) {
			eventManager.registerListener(HistoryChangedEvent.class, new GoogleAnalyticsHelper(account));
		}
	}

	@Override
	public void handleEvent(final HistoryChangedEvent event) {
		
		// The token comes from GWT History rather than from the event, so the tracked page is
		// whatever token the URL currently holds.
		final String token = History.getToken();
		
		LoggingUtil.info(this, "GoogleAnalyticsHelper " + token);

		// Errors from the native tracker call, which GWT surfaces as runtime exceptions, are
		// logged here instead of propagating out of handleEvent.
		try {
			trackGoogleAnalytics(_account, token);
		} catch (final RuntimeException t) {
			LoggingUtil.error(this, "" + t);
		}
	}

	/**
	 * Depends on the global _gat object already being loaded on the host window, and fetches a
	 * tracker for the account on every call.
	 */
	public static native void trackGoogleAnalytics(final String account, final String token) 
	/*-{
		// configure with id:
		var pageTracker = $wnd._gat._getTracker(account);
		pageTracker._trackPageview(token);
	}-*/;
}
