/*
 * Defines the GWT RPC service that checks the license and returns its client model, served at the
 * path held in URL.
 */
package de.braretix.onx.license.presentation.shared;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.license.shared.model.LicenseClientModel;

import javax.annotation.Nonnull;

@RemoteServiceRelativePath(LicenseController.URL)
public interface LicenseController extends RemoteService {
    public static final String URL = "/license";
    
    @Nonnull
    LicenseClientModel checkAndLoadLicense();
}
