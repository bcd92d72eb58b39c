/*
 * Server side of the polling service, registered as a Spring bean, answering each interval request
 * with the client polling interval read from the injected settings.
 */
package de.braretix.onx.polling.presentation.server.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.polling.presentation.shared.PollingRemoteService;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PollingRemoteServiceImpl implements PollingRemoteService {

	private final Settings _settings;

	@Autowired
	public PollingRemoteServiceImpl(final Settings settings) {
		_settings = settings;
	}

	/**
	 * @see de.braretix.onx.polling.presentation.shared.PollingRemoteService#getInterval()
	 */
	@Override
	public int getInterval() {
		// The value is returned unchanged; the client's PollTimer cancels its timer when it
		// receives zero or less.
		return _settings.getClientPollingInterval();
	}

}
