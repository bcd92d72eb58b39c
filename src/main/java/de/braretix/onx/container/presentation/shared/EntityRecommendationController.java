package de.braretix.onx.container.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.presentation.shared.model.AddMemberOperation;
import de.braretix.onx.container.presentation.shared.model.EntityRecommendationPersonModel;
import de.braretix.onx.container.shared.model.AddMemberResultKey;
import de.braretix.onx.container.shared.model.AddMemberSetupData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInviteOrRecommendSetupData;
import de.braretix.onx.container.shared.model.FailedAndSuccessfulActionsDetails;
import de.braretix.onx.container.shared.model.InvitationResultKey;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Remote service interface of the entity recommendation controller.
 */
@RemoteServiceRelativePath(EntityRecommendationController.URL)
@ParametersAreNonnullByDefault
public interface EntityRecommendationController extends RemoteService {
    /**
     * URL for this remote service.
     */
    String URL = "/entityRecommendation";

    /**
     * The maximum length for a recommendation message
     */
    int MAX_RECOMMENDATION_MESSAGE_LENGTH = 4000;

    /**
     * Recommends entity to selected persons with a recommendation message.
     *
     * @param selectedPersons   persons to be recommended to
     * @param entitiesForRecommendationIds   ids of entities to recommend
     * @throws ServiceException on error
     */
    @Nonnull
    FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<InvitationResultKey, String>> recommendEntitiesToSelectedPersons(
            final ImmutableSet<Person> selectedPersons,
            final ImmutableSet<EntityId> entitiesForRecommendationIds,
            final String additionalPersonalMessage,
            final ImmutableSet<ComponentType> alreadyRecommendedComponents) throws ServiceException;

    /**
     * Delete a recommendation.
     *
     * @param recommendedEntityId the ID of the recommended entity.
     */
    void removeRecommendation(EntityId recommendedEntityId) throws ServiceException;

    /**
     * Load the rights of the current person to add members, recommend or invite to the given entity
     * and the setup data to do so.
     *
     * @param entityId Id of entity for which members should be added, invited or recommended
     * @return Setup data for inviting or recommending members.
     */
    @Nonnull
    EntityInviteOrRecommendSetupData getInviteOrRecommendSetupData(@Nullable final EntityId entityId) throws ServiceException;

    /**
     * Add the person to the given entities (or recommend them to the person).
     *
     * @param operation Operation to perform
     * @param entityIds Ids of entities for which the members should be added or recommended
     * @param persons Persons to add or recommend to the entities
     * @return Result for each the added or recommended persons in the entities
     */
    @Nonnull
    FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<AddMemberResultKey, String>>
        addMember(
                final AddMemberOperation operation,
                final ImmutableSet<EntityId> entityIds,
                final ImmutableSet<Person> persons)
        throws ServiceException;

    /**
     * Load the rights of the current person to add members, recommend or invite and setup data to do so.
     *
     * @return Setup data for adding, recommending or inviting members.
     */
    @Nonnull
    AddMemberSetupData getAddMemberSetupData();

    /**
     * Loads the person models and visibility of recommendations for the given persons
     * @param landlordEntityId the entity of which all entities will be examined for their recommendation rights of the persons
     * @param tenantIds the ids of the persons to load
     * @return the EntityRecommendationPersonModels by person id
     */
    @Nonnull
    ImmutableMap<PersonId, EntityRecommendationPersonModel> getPersonsAndVisiblities(
        EntityId landlordEntityId,
        Set<PersonId> tenantIds) throws ServiceException;
}
