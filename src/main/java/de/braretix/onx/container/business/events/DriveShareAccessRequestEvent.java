/*
 * Immutable server event for a request to access a drive share. It carries the requesting person,
 * the share's id and name, and the set of share administrators the request is addressed to.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.drive.shared.model.DriveShareId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when a person asked for access to a drive share.
 */
@ParametersAreNonnullByDefault
public class DriveShareAccessRequestEvent implements ServerEvent {

    private final PersonId _requestorId;
    private final DriveShareId _driveShareId;
    private final String _shareName;
    /**
     * The requestor may also appear in this set, because nothing here removes them.
     */
    private final ImmutableSet<PersonId> _admins;

    /**
     * As in the grant event, the name travels with the id. Only the admins set is copied; the
     * other values are stored as given.
     */
    public DriveShareAccessRequestEvent(final PersonId requestorId, final DriveShareId driveShareId, final String shareName, final ImmutableSet<PersonId> admins) {
        _requestorId = requestorId;
        _driveShareId = driveShareId;
        _shareName = shareName;
        // An empty admins set is accepted, which gives an event with nobody to ask. copyOf keeps
        // the field an immutable set.
        _admins = ImmutableSet.copyOf(admins);
    }

    @Nonnull
    public PersonId getRequestorId() {
        return _requestorId;
    }

    @Nonnull
    public DriveShareId getDriveShareId() {
        return _driveShareId;
    }

    @Nonnull
    public String getShareName() {
        return _shareName;
    }

    /**
     * @return the administrators of the share, who are asked
     */
    @Nonnull
    public ImmutableSet<PersonId> getAdmins() {
        return _admins;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("requestorId", _requestorId)
            .add("driveShareId", _driveShareId)
            .add("shareName", _shareName)
            .add("admins", _admins)
            .toString();
    }
}
