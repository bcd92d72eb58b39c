/*
 * Describes a status change of one version, together with the person who made it and the version's
 * reviewers. The constructor copies the reviewers into an ImmutableSet, and all three values are
 * only read afterwards. No old or new status is stored separately; only the version object is
 * kept.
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
 * Posted when the status of a version changed.
 */
@ParametersAreNonnullByDefault
public class EntityVersionStatusUpdateEvent implements ServerEvent {

    private final EntityVersion _version;
    private final PersonId _authorId;
    private final ImmutableSet<PersonId> _reviewers;

    public EntityVersionStatusUpdateEvent(final EntityVersion version, final PersonId authorId, final ImmutableSet<PersonId> reviewers) {
        _version = version;
        _authorId = authorId;
        // An empty reviewers set is accepted, and getReviewers returns the set as stored, with no
        // further copy.
        _reviewers = ImmutableSet.copyOf(reviewers);
    }

    @Nonnull
    public EntityVersion getVersion() {
        return _version;
    }

    /**
     * @return the person who changed it
     */
    @Nonnull
    public PersonId getAuthorId() {
        return _authorId;
    }

    @Nonnull
    public ImmutableSet<PersonId> getReviewers() {
        return _reviewers;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("version", _version)
            .add("authorId", _authorId)
            .add("reviewers", _reviewers)
            .toString();
    }
}
