package de.braretix.onx.common.shared.property.marker;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface DynamicPropertyMessages {
}
