package de.braretix.onx.drive.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface DriveDocumentItemHandler {
}
