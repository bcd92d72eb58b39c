package de.braretix.onx.heartbeat.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface AuthenticationInternalApiConnector {
}
