package de.braretix.onx.security.trusteddevice.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface AccountLockService {
}
