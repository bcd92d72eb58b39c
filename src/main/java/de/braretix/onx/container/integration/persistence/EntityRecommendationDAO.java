package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.server.shared.model.EntityRecommendation;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The recommendations of entities to persons; a person has at most one recommendation per entity.
 */
public interface EntityRecommendationDAO {

    /**
     * The recommendation of the entity to the person.
     */
    @CheckForNull
    EntityRecommendation getRecommendationById(@Nonnull EntityId entityId, @Nonnull PersonId receiverId);

    /**
     * The persons of the given ones the entity was recommended to already.
     */
    @Nonnull
    ImmutableSet<PersonId> getReceivers(@Nonnull EntityId entityId, @Nonnull Set<PersonId> receiverIds);

    /**
     * Stores a new recommendation. The interface allows at most one per entity and receiver;
     * getReceivers or getRecommendationById tell whether one exists already.
     */
    void insertRecommendation(@Nonnull EntityRecommendation recommendation);

    /**
     * Deletes the single recommendation of the entity to the receiver, if there is one.
     */
    void deleteRecommendation(@Nonnull EntityId entityId, @Nonnull PersonId receiverId);

    /**
     * Deletes the recommendations of the entities.
     */
    void deleteRecommendationsOfEntities(@Nonnull Set<EntityId> entityIds);

    /**
     * Deletes the recommendations the persons sent or got.
     */
    void deleteRecommendationsOfPersons(@Nonnull Set<PersonId> personIds);
}
