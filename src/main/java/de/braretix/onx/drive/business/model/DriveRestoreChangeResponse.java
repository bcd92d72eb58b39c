package de.braretix.onx.drive.business.model;

import de.braretix.onx.container.shared.model.DriveChangeId;

/**
 * The answer of the drive service to a restore: the change it made and the drive version after it.
 */
public class DriveRestoreChangeResponse {

    private DriveChangeId _changeId;

    /**
     * The version stays null when the answer carries none.
     */
    private Integer _version;

    public DriveRestoreChangeResponse() {
    }

    public DriveChangeId getChangeId() {
        return _changeId;
    }

    public void setChangeId(final DriveChangeId changeId) {
        _changeId = changeId;
    }

    public Integer getVersion() {
        return _version;
    }

    public void setVersion(final Integer version) {
        _version = version;
    }
}
