package de.braretix.onx.drive.business.model;

import de.braretix.onx.drive.shared.model.DriveDocumentId;

/**
 * The answer of the drive service to an upload: the id of the stored document.
 */
public class DriveUploadResultModel {

    private DriveDocumentId _id;

    public DriveUploadResultModel() {
    }

    /**
     * This returns null until setId has been called.
     */
    public DriveDocumentId getId() {
        return _id;
    }

    /**
     * The drive service answers the bare document id (as in its change messages), without the
     * "DOCUMENT," prefix of {@link DriveDocumentId#fromString(String)}.
     */
    public void setId(final String id) {
        _id = new DriveDocumentId(id);
    }
}
