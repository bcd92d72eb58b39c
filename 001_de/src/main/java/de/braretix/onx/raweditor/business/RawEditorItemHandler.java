package de.braretix.onx.raweditor.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface RawEditorItemHandler {
}
