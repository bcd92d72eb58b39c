package de.braretix.onx.security.jwt;

// SKELETON: written from the build's missing types; complete it from its callers.
public class JwtConfigurationException {
}
