package de.braretix.onx.drive.business.model;

import javax.annotation.Nonnull;

/**
 * Why an older state of the drive is restored; the changes the restore makes carry this purpose.
 */
public class DriveRestorePurpose extends DriveChangePurpose {

    /** An older version of an entity is restored, with the files it had. */
    public static final DriveRestorePurpose RESTORE_ENTITY_VERSION = new DriveRestorePurpose("RESTORE_ENTITY_VERSION");

    /**
     * Restore purposes compare equal to plain change purposes of the same name.
     */
    public DriveRestorePurpose(@Nonnull final String purpose) {
        super(purpose);
    }
}
