/*
 * Asynchronous client counterpart of RawEditorController, delivering the insertVersion result
 * through a callback.
 */
package de.braretix.onx.raweditor.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.raweditor.shared.model.RawEditorId;

public interface RawEditorControllerAsync {

    void insertVersion(RawEditorId id, String newText, AsyncCallback<RawInsertVersionResult> callback);
}
