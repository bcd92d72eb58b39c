/*
 * Creates the polling service proxy once, when the factory is constructed, and returns that same
 * instance on every call.
 */
package de.braretix.onx.polling.presentation.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.shared.GWT;

import de.braretix.onx.polling.presentation.shared.PollingRemoteService;
import de.braretix.onx.polling.presentation.shared.PollingRemoteServiceAsync;

public class PollingClientFactoryImpl implements PollingClientFactory {

	private final PollingRemoteServiceAsync _pollingRemoteService;

	public PollingClientFactoryImpl() {
		_pollingRemoteService = GWT.create(PollingRemoteService.class);
		// Binds the proxy to the path declared in PollingRemoteService.URL.
		UrlUtil.setRemoteServiceUrl(_pollingRemoteService, PollingRemoteService.URL);
	}

	@Override
	public PollingRemoteServiceAsync pollingRemoteService() {
		return _pollingRemoteService;
	}
}
