/*
 * Common base for server events about one entity version and one of its reviewers. It holds both
 * values, which do not change after construction, and gives subclasses a shared toString.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Base of the events about a version and one of its reviewers.
 */
@ParametersAreNonnullByDefault
public abstract class AbstractEntityVersionReviewerEvent implements ServerEvent {

    private final EntityVersion _version;
    private final PersonId _reviewerId;

    /**
     * Protected, so only subclasses create it. Both arguments must be non-null, as the class-level
     * annotation declares, but they are stored as given without checks.
     */
    protected AbstractEntityVersionReviewerEvent(final EntityVersion version, final PersonId reviewerId) {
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
        // toStringHelper(this) takes the runtime class name, so a subclass prints as
        // SubclassName{version=..., reviewerId=...} without overriding this method.
        return MoreObjects.toStringHelper(this)
            .add("version", _version)
            .add("reviewerId", _reviewerId)
            .toString();
    }
}
