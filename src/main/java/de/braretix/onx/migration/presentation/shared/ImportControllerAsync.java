/*
 * Async counterpart of ImportController for the GWT client; each method matches a synchronous one
 * by name, and void results arrive as Void in the callback.
 */
package de.braretix.onx.migration.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.migration.shared.model.ImportResult;

public interface ImportControllerAsync {

    void importExternalPersons(AsyncCallback<ImportResult> callback);

    void importExternalEntities(AsyncCallback<ImportResult> callback);

    void removeObsoleteEntities(AsyncCallback<Void> callback);

    void importExternalMemberships(AsyncCallback<Void> callback);

    void importExternalUserGroups(AsyncCallback<ImportResult> callback);
}
