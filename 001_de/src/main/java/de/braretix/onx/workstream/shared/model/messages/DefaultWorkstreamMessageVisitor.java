package de.braretix.onx.workstream.shared.model.messages;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface DefaultWorkstreamMessageVisitor<T> {
}
