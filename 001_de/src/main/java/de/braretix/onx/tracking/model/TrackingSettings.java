package de.braretix.onx.tracking.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class TrackingSettings {
}
