/*
 * Addresses one recipient about one version, with the number of days left until archiving. A
 * reminder to several persons therefore takes one event per recipient.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted to remind a person that a version will be archived soon.
 */
@ParametersAreNonnullByDefault
public class EntityVersionWillGetArchivedEvent implements ServerEvent {

    private final PersonId _receiverId;
    private final EntityVersion _version;
    /**
     * A plain int stored as given, with no range check. Zero or a negative count is accepted and
     * passed on unchanged, so receivers must decide how to phrase it.
     */
    private final int _numberOfDaysTillArchive;

    /**
     * The argument order is receiver, version, days, unlike most events here, which start with the
     * entity or the version.
     */
    public EntityVersionWillGetArchivedEvent(final PersonId receiverId, final EntityVersion version, final int numberOfDaysTillArchive) {
        _receiverId = receiverId;
        _version = version;
        _numberOfDaysTillArchive = numberOfDaysTillArchive;
    }

    @Nonnull
    public PersonId getReceiverId() {
        return _receiverId;
    }

    @Nonnull
    public EntityVersion getVersion() {
        return _version;
    }

    public int getNumberOfDaysTillArchive() {
        return _numberOfDaysTillArchive;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("receiverId", _receiverId)
            .add("version", _version)
            .add("numberOfDaysTillArchive", _numberOfDaysTillArchive)
            .toString();
    }
}
