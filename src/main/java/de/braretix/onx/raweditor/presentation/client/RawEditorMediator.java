/*
 * Lazily creates one shared raw editor service proxy bound to the path /raweditor and returns that
 * same proxy on every call.
 */
package de.braretix.onx.raweditor.presentation.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;

import de.braretix.onx.raweditor.presentation.shared.RawEditorController;
import de.braretix.onx.raweditor.presentation.shared.RawEditorControllerAsync;

public final class RawEditorMediator {

	private static RawEditorControllerAsync _instance = null;

	private RawEditorMediator() {
	}

	public static RawEditorControllerAsync getInstance() {
		// The proxy is created and its URL set only on first use.
		if (_instance == null) {
			_instance = GWT.create(RawEditorController.class);
			UrlUtil.setRemoteServiceUrl(_instance, "/raweditor");
		}

		return _instance;
	}
}
