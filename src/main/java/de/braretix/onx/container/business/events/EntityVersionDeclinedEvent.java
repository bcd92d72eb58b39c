/*
 * Records a declined version together with the person who declined it. Unlike the accepted and
 * review-request events, it does not extend AbstractEntityVersionReviewerEvent, so it is not an
 * instance of that base type.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when a reviewer declined a version.
 */
@ParametersAreNonnullByDefault
public class EntityVersionDeclinedEvent implements ServerEvent {

    private final EntityVersion _version;
    /**
     * Holds the person who declined, under the name rejectorId; toString prints it under the same
     * key.
     */
    private final PersonId _rejectorId;

    public EntityVersionDeclinedEvent(final EntityVersion version, final PersonId rejectorId) {
        _version = version;
        _rejectorId = rejectorId;
    }

    @Nonnull
    public EntityVersion getVersion() {
        return _version;
    }

    @Nonnull
    public PersonId getRejectorId() {
        return _rejectorId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("version", _version)
            .add("rejectorId", _rejectorId)
            .toString();
    }
}
