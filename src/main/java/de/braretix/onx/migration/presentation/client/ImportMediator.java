/*
 * Lazily creates one GWT RPC proxy for the import service on the first getInstance call, binds it
 * to the /import endpoint and hands that same proxy to every later caller.
 */
package de.braretix.onx.migration.presentation.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;

import de.braretix.onx.migration.presentation.shared.ImportController;
import de.braretix.onx.migration.presentation.shared.ImportControllerAsync;

/**
 * Mediates import controllers
 */
public final class ImportMediator {

	private static ImportControllerAsync _instance;

	private ImportMediator() {
	}

	public static ImportControllerAsync getInstance() {
		// No locking; GWT client code runs on the browser's single thread.
		if (_instance == null) {
			_instance = GWT.create(ImportController.class);
			UrlUtil.setRemoteServiceUrl(_instance, "/import");
		}
		return _instance;
	}
}
