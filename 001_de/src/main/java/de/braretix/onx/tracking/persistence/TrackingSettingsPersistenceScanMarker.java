package de.braretix.onx.tracking.persistence;

// SKELETON: written from the build's missing types; complete it from its callers.
public class TrackingSettingsPersistenceScanMarker {
}
