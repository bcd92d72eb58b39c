package de.braretix.onx.events.shared.server.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface UpdateEventTypeVisitor<T> {
}
