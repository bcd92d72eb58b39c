package de.braretix.onx.container.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface EntityParentsService {
}
