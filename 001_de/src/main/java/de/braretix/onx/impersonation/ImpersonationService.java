package de.braretix.onx.impersonation;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface ImpersonationService {
}
