/*
 * Carries a recommendation as an event value. The constructor stores the recommender, the
 * receiver, the recommended entity and the message text in final fields, the getters hand them
 * back unchanged, and toString lists all four for logs.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when an entity was recommended to a person.
 */
@ParametersAreNonnullByDefault
public class NewEntityRecommendationEvent implements ServerEvent {

    private final PersonId _recommenderId;
    private final PersonId _receiverId;
    private final EntityId _entityId;
    private final String _recommendationMessage;

    /**
     * Stores the arguments as given, without copying or checking them; the class-level non-null
     * default declares that none of them may be null.
     */
    public NewEntityRecommendationEvent(final PersonId recommenderId, final PersonId receiverId, final EntityId entityId, final String recommendationMessage) {
        _recommenderId = recommenderId;
        _receiverId = receiverId;
        _entityId = entityId;
        _recommendationMessage = recommendationMessage;
    }

    @Nonnull
    public PersonId getRecommenderId() {
        return _recommenderId;
    }

    @Nonnull
    public PersonId getReceiverId() {
        return _receiverId;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    @Nonnull
    public String getRecommendationMessage() {
        return _recommendationMessage;
    }

    @Override
    public String toString() {
        // Guava's toStringHelper gives the class name followed by the four named fields in braces.
        return MoreObjects.toStringHelper(this)
            .add("recommenderId", _recommenderId)
            .add("receiverId", _receiverId)
            .add("entityId", _entityId)
            .add("recommendationMessage", _recommendationMessage)
            .toString();
    }
}
