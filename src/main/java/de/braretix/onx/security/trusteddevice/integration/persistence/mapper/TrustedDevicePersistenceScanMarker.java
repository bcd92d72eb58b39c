package de.braretix.onx.security.trusteddevice.integration.persistence.mapper;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Marker of the package whose MyBatis mappers are scanned.
 */
@ParametersAreNonnullByDefault
public interface TrustedDevicePersistenceScanMarker {
}
