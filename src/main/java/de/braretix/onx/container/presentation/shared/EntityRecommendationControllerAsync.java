/*
 * Client-side asynchronous twin of the recommendation remote service, paired with
 * EntityRecommendationController by GWT naming convention. Each method keeps the synchronous
 * method's parameters in the same order, returns void and adds a trailing AsyncCallback typed with
 * the synchronous return type. The call returns at once, and the result or a thrown
 * ServiceException arrives later through the callback. Adding or changing a method therefore needs
 * the same change in both interfaces.
 */
package de.braretix.onx.container.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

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

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Asynchronous interface of the entity recommendation controller.
 */
@ParametersAreNonnullByDefault
public interface EntityRecommendationControllerAsync {
    /**
     * Recommends entity to selected persons with a recommendation message.
     *
     * @param callback the callback
     * @throws ServiceException on error
     */
    void recommendEntitiesToSelectedPersons(
        ImmutableSet<Person> personsSelectedForRecommendation,
        ImmutableSet<EntityId> entitiesForRecommendationIds,
        String additionalPersonalMessage,
        ImmutableSet<ComponentType> alreadyRecommendedComponents,
        AsyncCallback<FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<InvitationResultKey, String>>> callback) throws ServiceException;

    /**
     * The synchronous method returns void, so the callback is typed Void and its success value is
     * null.
     */
    void removeRecommendation(EntityId recommendedEntityId, AsyncCallback<Void> callback);

    /**
     * A null entity id is allowed here, as in the synchronous method, despite the interface-wide
     * non-null default.
     */
    void getInviteOrRecommendSetupData(@Nullable EntityId entityId, AsyncCallback<EntityInviteOrRecommendSetupData> addMemberSetupCallback);

    /**
     * The result maps each entity id to per-person AddMemberResultKey outcomes, split into failed
     * and successful actions.
     */
    void addMember(
        AddMemberOperation operation,
        ImmutableSet<EntityId> entities,
        ImmutableSet<Person> persons,
        AsyncCallback<FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<AddMemberResultKey, String>>> addMemberResultCallback);

    /**
     * This method takes no arguments besides the callback, because the synchronous method has no
     * parameters.
     */
    void getAddMemberSetupData(AsyncCallback<AddMemberSetupData> addMemberSetupCallback);

    /**
     * The first argument is the entity whose entities are examined for the persons' recommendation
     * rights.
     */
    void getPersonsAndVisiblities(EntityId rootEntityId,
        Set<PersonId> tenantIds,
        AsyncCallback<ImmutableMap<PersonId, EntityRecommendationPersonModel>> callback);
}
