/*
 * Exposes this node's cluster role, both as a flag and as a position.
 */
package de.braretix.onx.server.business;

import javax.annotation.Nonnull;

public interface ClusterConfiguration {
	boolean isPrimary();

	@Nonnull
	ClusterPosition getClusterPosition();
}
