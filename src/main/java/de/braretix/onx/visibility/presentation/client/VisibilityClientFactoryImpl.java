/*
 * Creates the visibility RPC proxy once per factory and sets its service URL in the constructor,
 * so every controller() call returns that same configured proxy.
 */
package de.braretix.onx.visibility.presentation.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;

import de.braretix.onx.visibility.presentation.shared.VisibilityController;
import de.braretix.onx.visibility.presentation.shared.VisibilityControllerAsync;

public class VisibilityClientFactoryImpl implements VisibilityClientFactory {

	private final VisibilityControllerAsync _controller;

	public VisibilityClientFactoryImpl() {
		_controller = GWT.create(VisibilityController.class);
		UrlUtil.setRemoteServiceUrl(_controller, VisibilityController.URL);
	}

	@Override
	public VisibilityControllerAsync controller() {
		return _controller;
	}
}
