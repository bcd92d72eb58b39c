package de.braretix.onx.tracking.persistence;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Marker for mybatis mapper scan.
 */
@ParametersAreNonnullByDefault
public interface TrackingSettingsPersistenceScanMarker {}
