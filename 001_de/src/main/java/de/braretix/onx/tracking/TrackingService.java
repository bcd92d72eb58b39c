package de.braretix.onx.tracking;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface TrackingService {
}
