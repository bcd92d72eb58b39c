/*
 * Immutable record of a drive document's id, name and version number for a new-version message. It
 * is created inside this package and exposed through read-only getters.
 */
package de.braretix.connect.api.workstream.converter;

import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Companion object for {@code DRIVE_DOCUMENT_NEW_VERSION_DOCUMENT} messages
 */
@ParametersAreNonnullByDefault
public class DriveDocumentNewVersionData {
    private final DriveDocumentId _documentId;
    /**
     * A primitive int, so it can never be null. The constructor applies no range check, so any int
     * the caller passes is kept, including zero or a negative value.
     */
    private final int _documentVersion;
    private final String _documentName;

    DriveDocumentNewVersionData(DriveDocumentId documentId, int documentVersion, String documentName) {
        super();
        _documentId = documentId;
        _documentVersion = documentVersion;
        _documentName = documentName;
    }

    @Nonnull
    public DriveDocumentId getDocumentId() {
        return _documentId;
    }

    @Nonnull
    public int getDocumentVersion() {
        return _documentVersion;
    }

    @Nonnull
    public String getDocumentName() {
        return _documentName;
    }
}
