package de.braretix.onx.security.service.impl;

// SKELETON: written from the build's missing types; complete it from its callers.
public class JustAuthenticationDetailsSource {
}
