package de.braretix.onx.visibility.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface VisibilityService {
}
