package de.braretix.onx.raweditor.shared.model.db;

// SKELETON: written from the build's missing types; complete it from its callers.
public class DBRawEditorVersion {
}
