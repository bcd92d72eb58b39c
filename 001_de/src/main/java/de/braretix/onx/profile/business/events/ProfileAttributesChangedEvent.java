package de.braretix.onx.profile.business.events;

// SKELETON: written from the build's missing types; complete it from its callers.
public class ProfileAttributesChangedEvent {
}
