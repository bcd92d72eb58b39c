/*
 * Spring service that implements the license RPC interface on the server. It forwards each call to
 * the injected LicenseService and returns that service's client model unchanged.
 */
package de.braretix.onx.license.presentation.shared.impl;

import de.braretix.onx.license.business.LicenseService;
import de.braretix.onx.license.presentation.shared.LicenseController;
import de.braretix.onx.license.shared.model.LicenseClientModel;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LicenseControllerImpl implements LicenseController {
    private final LicenseService _licenseService;
    
    @Autowired
    public LicenseControllerImpl(final @Nonnull LicenseService licenseService) {
        super();
        _licenseService = licenseService;
    }
    
    @Override
    public LicenseClientModel checkAndLoadLicense() {
        // Nothing is cached in this class, so each client check goes through to the service.
        return _licenseService.loadLicenseClientModel();
    }
}
