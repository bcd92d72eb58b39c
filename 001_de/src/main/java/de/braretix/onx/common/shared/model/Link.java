package de.braretix.onx.common.shared.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface Link {
}
