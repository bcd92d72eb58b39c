/*
 * Immutable pair of a drive document's id and name, shared by two message kinds (commented and
 * comment answered). It is built only inside this package and read through two getters.
 */
package de.braretix.connect.api.workstream.converter;

import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Companion object for {@code DRIVE_DOCUMENT_COMMENTED} and {@code DRIVE_DOCUMENT_COMMENT_ANSWERED} messages
 */
@ParametersAreNonnullByDefault
public class DriveDocumentCommentData {
    private final DriveDocumentId _documentId;
    private final String _documentName;

    /**
     * Stores both values as passed; both must be non-null under the class annotation, since the
     * getters promise non-null results.
     */
    DriveDocumentCommentData(DriveDocumentId documentId, String documentName) {
        super();
        _documentId = documentId;
        _documentName = documentName;
    }

    @Nonnull
    public DriveDocumentId getDocumentId() {
        return _documentId;
    }

    @Nonnull
    public String getDocumentName() {
        return _documentName;
    }
}
