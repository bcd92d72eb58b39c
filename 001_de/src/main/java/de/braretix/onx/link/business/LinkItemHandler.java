package de.braretix.onx.link.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface LinkItemHandler {
}
