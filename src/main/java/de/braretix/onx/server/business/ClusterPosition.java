package de.braretix.onx.server.business;

/**
 * The position of a node in the cluster (setting justconnect.cluster.position). Processes that must run
 * once per cluster run on the primary node.
 */
public enum ClusterPosition {
    PRIMARY,
    SECONDARY
}
