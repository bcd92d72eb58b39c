/*
 * Adds to the wiki editor's async service contract one client-side operation, checkLock, which
 * calls onSave directly or after the user confirms.
 */
package de.braretix.onx.wikieditor.presentation.client;

import com.google.gwt.event.dom.client.ClickHandler;

import de.braretix.onx.wikieditor.presentation.shared.WikiEditorRemoteServiceAsync;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;

public interface WikiEditorMediatorInterface extends WikiEditorRemoteServiceAsync {

	void checkLock(WikiEditorId id, ClickHandler onSave);
}
