package de.braretix.onx.heartbeat.integration.persistence;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface HeartbeatDAO {
}
