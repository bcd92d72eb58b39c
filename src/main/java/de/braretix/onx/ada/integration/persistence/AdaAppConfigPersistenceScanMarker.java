package de.braretix.onx.ada.integration.persistence;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Marker to be used when using component scan
 */
@ParametersAreNonnullByDefault
public interface AdaAppConfigPersistenceScanMarker {
}
