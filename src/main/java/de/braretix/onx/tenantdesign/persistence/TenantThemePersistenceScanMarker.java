package de.braretix.onx.tenantdesign.persistence;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Marker for mybatis mapper scan.
 */
@ParametersAreNonnullByDefault
public interface TenantThemePersistenceScanMarker {}
