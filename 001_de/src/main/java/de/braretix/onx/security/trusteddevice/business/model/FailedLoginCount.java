package de.braretix.onx.security.trusteddevice.business.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class FailedLoginCount {
}
