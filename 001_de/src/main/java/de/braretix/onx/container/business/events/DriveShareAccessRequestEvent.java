package de.braretix.onx.container.business.events;

// SKELETON: written from the build's missing types; complete it from its callers.
public class DriveShareAccessRequestEvent {
}
