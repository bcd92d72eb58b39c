package de.braretix.onx.security.trusteddevice.business.impl;

// SKELETON: written from the build's missing types; complete it from its callers.
public class TrustedDeviceCookieManagerImpl {
}
