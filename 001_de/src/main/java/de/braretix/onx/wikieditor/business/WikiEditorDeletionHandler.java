package de.braretix.onx.wikieditor.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface WikiEditorDeletionHandler {
}
