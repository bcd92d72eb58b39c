package de.braretix.onx.workstream.shared.model.attachments;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface AttachmentVisitor<T> {
}
