/*
 * Asynchronous GWT counterpart of LicenseController; the result or the failure arrives through the
 * callback instead of a return value.
 */
package de.braretix.onx.license.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.license.shared.model.LicenseClientModel;

import javax.annotation.Nonnull;

public interface LicenseControllerAsync {
    void checkAndLoadLicense(@Nonnull final AsyncCallback<LicenseClientModel> callback);
}
