package de.braretix.onx.container.shared.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface EntityTab {
}
