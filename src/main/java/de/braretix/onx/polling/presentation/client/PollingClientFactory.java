/*
 * Supplies the client-side asynchronous proxy for the polling remote service.
 */
package de.braretix.onx.polling.presentation.client;

import de.braretix.onx.polling.presentation.shared.PollingRemoteServiceAsync;

import javax.annotation.Nonnull;

public interface PollingClientFactory {

	@Nonnull
	PollingRemoteServiceAsync pollingRemoteService();

}
