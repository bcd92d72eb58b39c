/*
 * Pairs a published version with its reviewer ids, both fixed at construction.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when a version was published.
 */
@ParametersAreNonnullByDefault
public class EntityVersionPublishedEvent implements ServerEvent {

    private final EntityVersion _version;
    private final ImmutableSet<PersonId> _reviewers;

    public EntityVersionPublishedEvent(final EntityVersion version, final ImmutableSet<PersonId> reviewers) {
        _version = version;
        // copyOf leaves an immutable set in the field, and getReviewers returns it directly
        // without another copy. An empty set is accepted, giving an event that names no reviewer.
        _reviewers = ImmutableSet.copyOf(reviewers);
    }

    @Nonnull
    public EntityVersion getVersion() {
        return _version;
    }

    /**
     * @return the reviewers of the version
     */
    @Nonnull
    public ImmutableSet<PersonId> getReviewers() {
        return _reviewers;
    }

    @Override
    public String toString() {
        // Every reviewer is listed in the output, so the string grows with the reviewer count.
        return MoreObjects.toStringHelper(this)
            .add("version", _version)
            .add("reviewers", _reviewers)
            .toString();
    }
}
