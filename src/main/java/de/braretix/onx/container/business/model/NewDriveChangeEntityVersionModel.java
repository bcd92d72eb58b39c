package de.braretix.onx.container.business.model;

import com.google.common.base.Optional;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.DriveChangeId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.drive.business.model.DriveChangePurpose;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * A new change of the drive of an entity, for which an entity version may be created: the change,
 * its version number in the drive of the entity, who made it, when and why.
 */
public class NewDriveChangeEntityVersionModel {

    private final EntityId _entityId;

    private final DriveChangeId _driveChangeId;

    private final int _version;

    private final PersonId _executedBy;

    private final Optional<DateTime> _changeDate;

    private final DriveChangePurpose _purpose;

    /**
     * Only the date and the purpose may be null; the other arguments are stored without checks, as
     * the annotations are not enforced at run time.
     */
    public NewDriveChangeEntityVersionModel(@Nonnull final EntityId entityId, @Nonnull final DriveChangeId driveChangeId,
            final int version, @Nonnull final PersonId executedBy, @Nullable final DateTime changeDate,
            @Nullable final DriveChangePurpose purpose) {
        _entityId = entityId;
        _driveChangeId = driveChangeId;
        _version = version;
        _executedBy = executedBy;
        // A null date is stored as absent, so getChangeDate never returns null.
        _changeDate = Optional.fromNullable(changeDate);
        _purpose = purpose;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    @Nonnull
    public DriveChangeId getDriveChangeId() {
        return _driveChangeId;
    }

    /**
     * The number of the change in the drive of the entity; it grows with every change.
     */
    public int getVersion() {
        return _version;
    }

    @Nonnull
    public PersonId getExecutedBy() {
        return _executedBy;
    }

    /**
     * When the change was made, absent when unknown.
     */
    @Nonnull
    public Optional<DateTime> getChangeDate() {
        return _changeDate;
    }

    /**
     * The purpose is kept as given, unlike the date, so it may be null and callers must check it.
     */
    @CheckForNull
    public DriveChangePurpose getPurpose() {
        return _purpose;
    }
}
