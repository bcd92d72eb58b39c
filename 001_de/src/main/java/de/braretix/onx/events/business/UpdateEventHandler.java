package de.braretix.onx.events.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface UpdateEventHandler {
}
