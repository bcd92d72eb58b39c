package de.braretix.context.api.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface JustContextService {
}
