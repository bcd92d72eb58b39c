package de.braretix.onx.drive.business.model;

/**
 * Which copy of the drive documents is meant: the one published with the entities' public
 * versions, or the current one.
 */
public enum DriveDocumentPublicity {
    /**
     * A document can be in both copies at once, in one only, or in neither.
     */
    PUBLIC,
    CURRENT
}
