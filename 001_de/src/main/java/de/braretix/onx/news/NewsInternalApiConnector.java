package de.braretix.onx.news;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface NewsInternalApiConnector {
}
