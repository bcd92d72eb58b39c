/*
 * Supplies the license RPC proxy, starts the license check, and hands out the warning view that
 * the check uses when it finds problems.
 */
package de.braretix.onx.license.presentation.client;

import de.braretix.onx.license.presentation.client.ui.LicenseWarningView;
import de.braretix.onx.license.presentation.shared.LicenseControllerAsync;

import javax.annotation.Nonnull;

public interface LicenseClientFactory {
    @Nonnull
    public LicenseControllerAsync getController();
    
    public void checkLicense();
    
    @Nonnull public LicenseWarningView getLicenseWarningView();
}
