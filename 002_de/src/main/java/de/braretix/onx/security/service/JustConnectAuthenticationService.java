package de.braretix.onx.security.service;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface JustConnectAuthenticationService {
}
