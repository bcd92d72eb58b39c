package de.braretix.onx.container.presentation.shared;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.VisibleActionSet;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.presentation.shared.model.EventMembershipChangeResult;
import de.braretix.onx.container.shared.model.EntityAdminTransferModel;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMemberConfiguratorInfo;
import de.braretix.onx.container.shared.model.EntityMemberPagerParams;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMembership;
import de.braretix.onx.container.shared.model.EntityMembershipInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.FailedAndSuccessfulActionsDetails;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.InvitationResultKey;
import de.braretix.onx.container.shared.model.JoinChildEntityViewData;
import de.braretix.onx.container.shared.model.MakeCoAdminStatusKey;
import de.braretix.onx.container.shared.model.MyMemberStatus;
import de.braretix.onx.container.shared.model.RoleOrInheritedRole;
import de.braretix.onx.container.shared.model.db.EmailModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Asynchronous interface of the entity member controller
 */
@ParametersAreNonnullByDefault
public interface EntityMemberControllerAsync {

	/**
	 * Accepts a pending invitation of the current user to the given entity; the callback receives
	 * no value, so callers learn of success only through onSuccess being called.
	 */
	void acceptInvitation(EntityId containerId, AsyncCallback<Void> callback);

	/**
	 * Accepts the join request that the given person made for the entity; the person id names the
	 * requester, not the current user.
	 */
	void acceptJoinRequest(PersonId personId, EntityId containerId, AsyncCallback<Void> callback);

	/**
	 * Declines the join request that the given person made for the entity; like acceptJoinRequest,
	 * it acts on someone else's request.
	 */
	void declineJoinRequest(PersonId personId, EntityId containerId, AsyncCallback<Void> callback);

	/**
	 * Removes co-admin rights from each of the given persons in the entity; the set form means
	 * duplicates cannot be passed.
	 */
	void deleteCoAdmins(EntityId containerId, ImmutableSet<PersonId> personIds, AsyncCallback<Void> asyncCallback);

    /**
     * Withdraws the current user's own join request for the entity; no person id is passed, so it
     * only ever targets the caller.
     */
    void deleteJoinRequest(EntityId containerId, AsyncCallback<Void> callback);

    /**
     * Removes each of the given persons from the entity's members; the callback returns nothing
     * per person, so partial results are not reported.
     */
    void removeMembersFromEntity(EntityId entityId, ImmutableSet<PersonId> personIds,
        AsyncCallback<Void> callback);

	/**
	 * Loads one page of the entity's admins; start is the offset of the first result and size the
	 * page length, and the ListAndCount also carries the total count for paging.
	 */
	void getAdminsByEntityId(
		final EntityId containerId, final int start, final int size,
		final AsyncCallback<ListAndCount<PersonTeaserModel>> callback);

    /**
     * Loads the configurator data for the entity, paging each role or inherited role separately
     * with the pager parameters mapped to it in params.
     */
    void getEntityMemberConfiguratorInfo(final EntityId containerId,
        final ImmutableMap<RoleOrInheritedRole, EntityMemberPagerParams> params,
        AsyncCallback<EntityMemberConfiguratorInfo> callback);

    /**
     * Loads the number of members of the entity per role.
     * @param containerId Id of entity the members are associated with
     * @param callback the asynchronous callback
     */
    void getEntityMemberSizeByStatusAndRole(
		final EntityId containerId, final AsyncCallback<ImmutableMultiset<EntityMemberRole>> callback);

    /**
     * Loads one page of members filtered by role and by status; status is a plain string here, so
     * it must match the form the server side expects. start and size page the result, and the
     * count gives the total.
     */
    void getEntityMembersByFilter(
        final EntityId containerId,
        final RoleOrInheritedRole role,
        final String status,
        final int start,
        final int size,
        final AsyncCallback<ListAndCount<EntityMembership>> callback);

	/**
	 * Loads the {@link EntityMembershipInfo} for the provided entity id.
	 *
	 * @param entityId the entity id
	 * @param callback the callback
	 */
	void getEntityMembershipInfo(
			final EntityId entityId,
			final AsyncCallback<EntityMembershipInfo> callback);

	/**
	 * Loads all important information that are needed by the expose list for children of an entity
	 *
	 * @param parentEntityId      the entity id
	 * @param childrenEntityType  children entity type
	 * @param page                page start
	 * @param pageSize            number of objects on a page
	 * @param callback            the callback
	 */
	void getJoinChildEntityViewData(
			final EntityId parentEntityId, final EntityType childrenEntityType, final int page, final int pageSize,
			final AsyncCallback<JoinChildEntityViewData> callback);

	/**
	 * Loads the member status of the current user for the provided entity id.
	 *
	 * @param entityId the entity id
	 * @param callback the callback
	 */
	void getMyMemberStatus(
			final EntityId entityId,
			final AsyncCallback<MyMemberStatus> callback);

	/**
	 * Loads a few random members
	 *
	 * @param entityId the entity id
	 * @param callback the callback
	 */
	void getRandomMembers(
			final EntityId entityId,
			final AsyncCallback<ImmutableList<PersonTeaserModel>> callback);

	/**
	 * Invites all selected persons to the entity
     * @param persons the persons
     * @param entityId the entity id
     * @param message the invitation message
     * @param alreadyRecommendedComponents Components for which a person was already recommended
	 * @param callback the callback
	 */
	void inviteAllSelectedPersonsToEntity(
		final ImmutableSet<Person> persons, final EntityId entityId, final String message, final ImmutableSet<ComponentType> alreadyRecommendedComponents,
        final AsyncCallback<FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<InvitationResultKey, String>>> callback);

    /**
     * Invites all selected persons to the entities.
     * @param persons the persons
     * @param entityIds the entity ids
     * @param message the invitation message
     * @param alreadyRecommendedType if persons already got recommended for an entity of this type.
     * @param callback the callback
     */
    void inviteAllSelectedPersonsToEntities(
        final ImmutableSet<Person> persons,
        final ImmutableSet<EntityId> entityIds,
        final String message,
        @Nullable EntityType alreadyRecommendedType,
        final AsyncCallback<FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<InvitationResultKey, String>>> callback);

    /**
	 * Requests membership in an entity
	 *
	 * @param containerId
	 * 		Id of the entity to request membership from
	 * @param callback
	 * 		Async callback to retrieve the result
	 */
    void joinEntity(EntityId containerId, AsyncCallback<EntityInfo> callback);

    /**
     * Toggles the current user's membership in one call and returns the updated membership info,
     * so the caller can refresh without a second request.
     */
    void joinOrDisjoinEntityAndReturnEntityMembershipInfo(EntityId containerId, AsyncCallback<EntityMembershipInfo> callback);

	/**
	 * Delete user from entity member list
	 *
	 * @param containerId
	 * 		Id of entity to remove user from
	 * @param asyncCallback
	 * 		Async callback to retrieve result
	 */
    void leaveEntity(EntityId containerId, AsyncCallback<Void> asyncCallback);

	/**
	 * Make the user with the given PersonId to admin
	 *
	 * @param containerId
	 * 		Id of the entity to use
	 * @param personId
	 * 		Id of the person to make the admin
	 * @param asyncCallback
	 * 		Async callback to retrieve the result
	 */
    void makeAdmin(EntityId containerId, PersonId personId, AsyncCallback<Void> asyncCallback);

	/**
	 * Make the users with the given PersonIds to Coadmins
	 *
	 * @param entityId Id of the entity for which the person becomes a co admin
	 * @param personIds Ids of the person to make a co admin if not already
	 * @param callback the callback
	 */
	void makeCoAdmins(
	    final EntityId entityId,
        final Set<PersonId> personIds,
        final AsyncCallback<FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<MakeCoAdminStatusKey, Integer>>> callback);

	/**
	 * Makes the given members co-admins of the entity; the callback returns nothing, unlike
	 * makeCoAdmins, which reports per-entity results.
	 */
	void makeCoAdminWithMeAsAdminFallback(EntityId entityId, ImmutableSet<PersonId> members, AsyncCallback<Void> callback);

    /**
     * Send a message to all members with the given role
     *
     * @param entityId the entity the message is sent to
     * @param roles the roles of the members the message should be sent to
     * @param subject the subject
     * @param message the message
     * @param callback the callback
     */
    void sendMessageToEntityMembers(
        EntityId entityId,
        ImmutableSet<EntityMemberRole> roles,
        String subject,
        String message,
        AsyncCallback<Void> callback);

    /**
	 * Loads entity admin transfer model for given requestKey.
	 *
	 * @param filename The key to load
	 * @param callback The callback
	 */
	void getEntityAdminTransferModel(
			final String filename,
			final AsyncCallback<EntityAdminTransferModel> callback);

	/**
	 * Loads entity admin transfer model for given person.
	 *
	 * @param personId The person to load
	 * @param callback The callback
	 */
	void getEntityAdminTransferModel(
			final PersonId personId,
			final AsyncCallback<EntityAdminTransferModel> callback);

	/**
	 * Creates the email to send to the entity admins.
	 *
	 * @param entityId the entity id
	 * @param callback the callback
	 */
	void getEmailModelForFeedbackEmailToAdmins(
			final EntityId entityId,
			final AsyncCallback<EmailModel> callback);

	/**
	 * Loads persons holding the given inherited role below the root entity; first and maxResult
	 * page the result, and treatConfiguringAsMember decides whether configuring persons count as
	 * members.
	 */
	void getInheritPersons(
			EntityId rootEntityId,
			InheritsRole role,
			boolean treatConfiguringAsMember, int first, int maxResult,
			AsyncCallback<ListAndCount<PersonTeaserModel>> callback);

    /**
     * Lets the current user attend the event.
     * @param eventId the eventId
     * @param selectedActionSet the selected ActionSet which will be added to the view
     * @param callback the callback
     */
    void eventAttend(final EntityId eventId, @Nullable final VisibleActionSet selectedActionSet, AsyncCallback<EventMembershipChangeResult> callback);

    /**
     * Marks the current user as maybe attending the event; the action set may be null, and the
     * result reports the changed membership.
     */
    void eventMaybeAttend(final EntityId eventId, @Nullable VisibleActionSet currentActionSetForEntity,
        AsyncCallback<EventMembershipChangeResult> callback);

    /**
     * Marks the current user as not attending the event; same null rule and result type as
     * eventAttend.
     */
    void eventDontAttend(final EntityId eventId, @Nullable VisibleActionSet currentActionSetForEntity,
        AsyncCallback<EventMembershipChangeResult> callback);

    /**
     * Removes the current user from the event; the current action set may be null.
     */
    void eventLeave(final EntityId eventId, @Nullable VisibleActionSet currentActionSetForEntity, AsyncCallback<EventMembershipChangeResult> callback);

    /**
     * Moves the given members of the event to the list for the given role; each person appears
     * once because members is a set.
     */
    void eventMovePersonsToList(final EntityId eventId, final ImmutableSet<PersonId> members,
        final EntityMemberRole entityMemberRole, AsyncCallback<Void> callback);

	/**
	 * Rejects the current user's invitation; although the parameter is named eventId it is a plain
	 * EntityId, and the result has the event membership type.
	 */
	void rejectInvitation(
		EntityId eventId, @Nullable VisibleActionSet currentActionSetForEntity,
		AsyncCallback<EventMembershipChangeResult> callback);

    /**
     * Removes the given persons from the event; personIds is a plain Set here, not an
     * ImmutableSet.
     */
    void eventRemovePersonsFromEvent(EntityId entityId, Set<PersonId> personIds, AsyncCallback<Void> callback);

    /**
     * Moves the given persons into the member list of the entity.
     */
    void moveToMemberList(EntityId entityId, Set<PersonId> personIds, AsyncCallback<Void> callback);

	/**
	 * Migrates the EntityMemberRole data of the given entity types to the EntityWorkflow
	 * @param entityTypes the entity types to migrate
	 */
	void migrateEntityWorkflowMemberRolesFor(ImmutableSet<EntityType> entityTypes, MemberWorkflowMigrationOption migrationOption, AsyncCallback<Void> callback);

	/**
	 * Loads every admin of the entity, unpaged, grouped by role or inherited role; a multimap is
	 * used because one role can hold many memberships.
	 */
	void getAllEntityAdmins(EntityId entityId, AsyncCallback<ImmutableListMultimap<RoleOrInheritedRole, EntityMembership>> callback);

	/**
	 * Loads the ids of all members of the entity at once, without paging, so the result grows with
	 * the member count.
	 */
	void getAllEntityMemberIds(
			final EntityId entityId,
			final AsyncCallback<ImmutableSet<PersonId>> callback);
}
