package de.braretix.jwtfilter.verifier;

// SKELETON: written from the build's missing types; complete it from its callers.
public class JwtVerificationConstraintBuilder {
}
