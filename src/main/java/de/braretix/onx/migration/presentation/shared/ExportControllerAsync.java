/*
 * Client-side async twin of ExportController; completion or a ServiceException arrives through the
 * callback.
 */
package de.braretix.onx.migration.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

import javax.annotation.Nonnull;

public interface ExportControllerAsync {

    void exportMemberGroups(@Nonnull AsyncCallback<Void> callback);

}
