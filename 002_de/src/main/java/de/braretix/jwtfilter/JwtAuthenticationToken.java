package de.braretix.jwtfilter;

// SKELETON: written from the build's missing types; complete it from its callers.
public class JwtAuthenticationToken {
}
