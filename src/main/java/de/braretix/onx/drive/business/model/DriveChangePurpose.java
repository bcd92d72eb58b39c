package de.braretix.onx.drive.business.model;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Why a file in the drive was changed, as the drive service reports it. Two purposes are equal
 * when they have the same name, whatever their class.
 */
public class DriveChangePurpose {

    /** The file was imported. */
    public static final DriveChangePurpose IMPORT = new DriveChangePurpose("IMPORT");

    /** The file was moved from the old documents into the drive. */
    public static final DriveChangePurpose DOCUMENT_TO_DRIVE_MIGRATION = new DriveChangePurpose("DOCUMENT_TO_DRIVE_MIGRATION");

    private final String _purpose;

    /**
     * The purpose must not be null, since equals dereferences it.
     */
    public DriveChangePurpose(@Nonnull final String purpose) {
        _purpose = purpose;
    }

    /**
     * @return the name of the purpose, as sent to and received from the drive service
     */
    @Nonnull
    public String getPurpose() {
        return _purpose;
    }

    @Override
    public boolean equals(final Object obj) {
        // Because of instanceof, a DriveRestorePurpose equals a plain DriveChangePurpose of the
        // same name.
        return obj instanceof DriveChangePurpose && _purpose.equals(((DriveChangePurpose) obj)._purpose);
    }

    @Override
    public int hashCode() {
        // This agrees with equals, so purposes of either class with the same name hash alike.
        return Objects.hashCode(_purpose);
    }

    @Override
    public String toString() {
        return _purpose;
    }
}
