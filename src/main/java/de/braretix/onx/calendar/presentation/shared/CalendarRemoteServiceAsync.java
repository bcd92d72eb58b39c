/*
 * Client-side asynchronous counterpart of CalendarRemoteService as GWT RPC requires: each method
 * mirrors a synchronous one and delivers its result to the trailing callback.
 */
package de.braretix.onx.calendar.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.calendar.shared.model.ICalAccessToken;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface CalendarRemoteServiceAsync {

	void getICalAccessToken(
			AsyncCallback<ICalAccessToken> asyncCallback);

	/**
	 * Void callback only signals completion or failure.
	 */
	void updateCalendarSyncStatus(boolean isActive, AsyncCallback<Void> asyncCallback);

	void resetICalLink(AsyncCallback<ICalAccessToken> asyncCallback);
}
