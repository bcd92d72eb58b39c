package de.braretix.onx.security.trusteddevice.integration.persistence.mapper;

// SKELETON: written from the build's missing types; complete it from its callers.
public class TrustedDevicePersistenceScanMarker {
}
