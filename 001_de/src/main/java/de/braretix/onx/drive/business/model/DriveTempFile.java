package de.braretix.onx.drive.business.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class DriveTempFile {
}
