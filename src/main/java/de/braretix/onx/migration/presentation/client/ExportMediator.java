/*
 * Lazily creates one GWT RPC proxy for the export service on the first getInstance call, binds it
 * to the /export endpoint and hands that same proxy to every later caller.
 */
package de.braretix.onx.migration.presentation.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;

import de.braretix.onx.migration.presentation.shared.ExportController;
import de.braretix.onx.migration.presentation.shared.ExportControllerAsync;

/**
 * Mediates export controllers
 */
public final class ExportMediator {

	private static ExportControllerAsync _instance;

	private ExportMediator() {
	}

	public static ExportControllerAsync getInstance() {
		// No locking; GWT client code runs on the browser's single thread.
		if (_instance == null) {
			_instance = GWT.create(ExportController.class);
			UrlUtil.setRemoteServiceUrl(_instance, "/export");
		}
		return _instance;
	}
}
