package de.braretix.jwtfilter.keys;

// SKELETON: written from the build's missing types; complete it from its callers.
public class JwtKeyLoadingException {
}
