package de.braretix.onx.usergroup.integration.persistence;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Marker for mybatis mapper scan.
 */
@ParametersAreNonnullByDefault
public interface UserGroupPersistenceScanMarker {}
