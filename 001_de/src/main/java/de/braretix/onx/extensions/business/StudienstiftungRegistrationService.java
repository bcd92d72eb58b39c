package de.braretix.onx.extensions.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface StudienstiftungRegistrationService {
}
