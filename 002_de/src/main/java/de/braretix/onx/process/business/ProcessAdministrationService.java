package de.braretix.onx.process.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface ProcessAdministrationService {
}
