/*
 * Asynchronous client counterpart of PollingRemoteService; the interval arrives in the callback as
 * an Integer.
 */
package de.braretix.onx.polling.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

import javax.annotation.Nonnull;

public interface PollingRemoteServiceAsync {

	void getInterval(@Nonnull AsyncCallback<Integer> callback);

}
