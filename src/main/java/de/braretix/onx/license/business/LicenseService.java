package de.braretix.onx.license.business;

import de.braretix.onx.license.shared.model.LicenseClientModel;
import de.braretix.onx.license.shared.model.LicenseInfo;

import java.net.URL;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The license service manages the licenses of this installation.
 */
public interface LicenseService {

    /**
     * Loads the license and returns the loaded data packed in
     * {@link de.braretix.onx.license.shared.model.LicenseClientModel}.
     * 
     * @return Information about the loaded license.
     */
    @Nonnull
    LicenseClientModel loadLicenseClientModel();

    /**
     * Just the plain license data.
     * 
     * @return basic information about the loaded license.
     */
    @Nonnull
    LicenseInfo getLicenseInfo();

    /**
     * @return The configured location of the license file. May return {@code null}
     *     if no license file is configured.
     */
    @CheckForNull
    URL getLicenseFileURL();

    /**
     * Set of errors that occurred during loading and/or configuring this license.
     * 
     * @return list of anything that may make this license non-executable
     */
    @Nonnull
    List<LicenseDto> testLicense();

}
