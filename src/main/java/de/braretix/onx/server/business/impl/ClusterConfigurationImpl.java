/*
 * Holds this node's cluster position, which Spring injects from the justconnect.cluster.position
 * property, and answers both interface queries from that single value.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.server.business.ClusterConfiguration;
import de.braretix.onx.server.business.ClusterPosition;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ClusterConfigurationImpl implements ClusterConfiguration {

	private final ClusterPosition _clusterPosition;

	@Autowired()
	public ClusterConfigurationImpl(@Value("${justconnect.cluster.position}") final ClusterPosition clusterPosition) {
		this._clusterPosition = clusterPosition;
	}

	@Override
	public boolean isPrimary() {
		// True only for PRIMARY; every other position counts as not primary.
		return _clusterPosition == ClusterPosition.PRIMARY;
	}

	@Override
	public ClusterPosition getClusterPosition() {
		return _clusterPosition;
	}
}
