package de.braretix.onx.wiki.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface WikiInternalApiConnector {
}
