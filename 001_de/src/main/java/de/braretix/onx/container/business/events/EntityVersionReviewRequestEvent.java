package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when a reviewer is asked to review a version.
 */
@ParametersAreNonnullByDefault
public class EntityVersionReviewRequestEvent implements ServerEvent {

    private final EntityVersion _version;
    private final PersonId _reviewerId;

    public EntityVersionReviewRequestEvent(final EntityVersion version, final PersonId reviewerId) {
        _version = version;
        _reviewerId = reviewerId;
    }

    @Nonnull
    public EntityVersion getVersion() {
        return _version;
    }

    @Nonnull
    public PersonId getReviewerId() {
        return _reviewerId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("version", _version)
            .add("reviewerId", _reviewerId)
            .toString();
    }
}
