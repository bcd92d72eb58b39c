/*
 * Names an entity whose version reviewers changed, optionally with the reviewers that were added.
 * The one-argument constructor delegates with an empty set, which marks a change concerning every
 * reviewer of the entity rather than specific persons.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when the reviewers of the versions of an entity changed.
 */
@ParametersAreNonnullByDefault
public class EntityReviewerChangedEvent implements ServerEvent {

    private final EntityId _entityId;
    private final ImmutableSet<PersonId> _reviewers;

    public EntityReviewerChangedEvent(final EntityId entityId, final ImmutableSet<PersonId> reviewers) {
        _entityId = entityId;
        // copyOf keeps an immutable set in the field, and getReviewers hands that set out
        // directly.
        _reviewers = ImmutableSet.copyOf(reviewers);
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    /**
     * @return the reviewers added
     */
    @Nonnull
    public ImmutableSet<PersonId> getReviewers() {
        return _reviewers;
    }

    /**
     * For a change that concerns all reviewers of the entity.
     */
    public EntityReviewerChangedEvent(final EntityId entityId) {
        // An empty reviewers set therefore carries meaning. Receivers cannot tell this case apart
        // from the two-argument constructor called with an empty set.
        this(entityId, ImmutableSet.<PersonId>of());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("entityId", _entityId)
            .add("reviewers", _reviewers)
            .toString();
    }
}
