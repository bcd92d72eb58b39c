package de.braretix.onx.drive.business.model;

import de.braretix.onx.drive.shared.model.DriveDocumentId;

/**
 * The answer of the drive service to an upload: the id of the stored document.
 */
public class DriveUploadResultModel {

    private DriveDocumentId _id;

    public DriveUploadResultModel() {
    }

    public DriveDocumentId getId() {
        return _id;
    }

    public void setId(final DriveDocumentId id) {
        _id = id;
    }
}
