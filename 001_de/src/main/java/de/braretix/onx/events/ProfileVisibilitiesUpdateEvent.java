package de.braretix.onx.events;

// SKELETON: written from the build's missing types; complete it from its callers.
public class ProfileVisibilitiesUpdateEvent {
}
