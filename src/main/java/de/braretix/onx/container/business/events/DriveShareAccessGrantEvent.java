/*
 * Records a granted drive share access as an immutable server event: who received access, who gave
 * it, and the share by both its id and its display name, so the name is at hand alongside the id.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.drive.shared.model.DriveShareId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when a person was given access to a drive share.
 */
@ParametersAreNonnullByDefault
public class DriveShareAccessGrantEvent implements ServerEvent {

    /**
     * The new member and the executor can be the same person, because nothing here keeps them
     * apart.
     */
    private final PersonId _newMember;
    private final PersonId _executor;
    /**
     * This is the share name as known when the event was built. It is a plain String, so it does
     * not follow later renames.
     */
    private final String _shareName;
    private final DriveShareId _driveShareId;

    /**
     * The argument order is grantee, executor, name, id. The first two both have type PersonId, so
     * swapping them still compiles and goes unnoticed.
     */
    public DriveShareAccessGrantEvent(final PersonId newMember, final PersonId executor, final String shareName, final DriveShareId driveShareId) {
        _newMember = newMember;
        _executor = executor;
        _shareName = shareName;
        _driveShareId = driveShareId;
    }

    /**
     * @return the person who got access
     */
    @Nonnull
    public PersonId getNewMember() {
        return _newMember;
    }

    /**
     * @return the person who gave the access
     */
    @Nonnull
    public PersonId getExecutor() {
        return _executor;
    }

    @Nonnull
    public String getShareName() {
        return _shareName;
    }

    @Nonnull
    public DriveShareId getDriveShareId() {
        return _driveShareId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("newMember", _newMember)
            .add("executor", _executor)
            .add("shareName", _shareName)
            .add("driveShareId", _driveShareId)
            .toString();
    }
}
