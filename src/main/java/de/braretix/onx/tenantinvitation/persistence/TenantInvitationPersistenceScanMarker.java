package de.braretix.onx.tenantinvitation.persistence;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Marker of the package whose MyBatis mappers are scanned.
 */
@ParametersAreNonnullByDefault
public interface TenantInvitationPersistenceScanMarker {
}
