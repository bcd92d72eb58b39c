/*
 * Declares the client-side contract for entity membership operations: invitations, join requests,
 * admins and co-admins, member listings, event attendance and member role moves. Nearly every
 * method is asynchronous and reports through an AsyncCallback; deleteJoinRequest instead returns a
 * Promise. The interface-level ParametersAreNonnullByDefault makes every parameter non-null unless
 * it is marked Nullable.
 */
package de.braretix.onx.container.presentation.client;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.model.Promise;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.VisibleActionSet;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.presentation.shared.MemberWorkflowMigrationOption;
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
 * The default non-null rule covers callbacks too, so callers must always pass one.
 */
@ParametersAreNonnullByDefault
public interface EntityMemberClientService {

    void acceptInvitation(EntityId entityId, EntityType entityType, AsyncCallback<Void> callback);

    void acceptJoinRequest(PersonId personId, EntityId entityId, EntityType entityType, AsyncCallback<Void> callback);

    void declineJoinRequest(PersonId personId, EntityId entityId, EntityType entityType, AsyncCallback<Void> callback);

    void deleteCoAdmins(EntityId entityId, final EntityType entityType, ImmutableSet<PersonId> personIds, AsyncCallback<Void> callback);

    /**
     * The only method here returning a Promise, which resolves with Void or rejects with a
     * Throwable rather than taking a callback.
     */
    Promise<Void, Throwable> deleteJoinRequest(EntityId entityId, final EntityType entityType);

    void removeMembersFromEntity(EntityId entityId, final EntityType entityType, ImmutableSet<PersonId> personIds, AsyncCallback<Void> callback);

    /**
     * Paged with an offset and limit; the ListAndCount result carries a page of teasers together
     * with a count.
     */
    void getAdminsByEntityId(EntityId entityId, int offset, int limit, AsyncCallback<ListAndCount<PersonTeaserModel>> callback);

    /**
     * Takes a separate pager parameter set per role or inherited role, so each role list can be
     * paged on its own.
     */
    void getEntityMemberConfiguratorInfo(EntityId entityId, ImmutableMap<RoleOrInheritedRole, EntityMemberPagerParams> pagerParams,
            AsyncCallback<EntityMemberConfiguratorInfo> callback);

    /**
     * The result is a multiset, so each role appears once per counted member.
     */
    void getEntityMemberSizeByStatusAndRole(EntityId entityId, AsyncCallback<ImmutableMultiset<EntityMemberRole>> callback);

    /**
     * Combines one role, a filter string and offset/limit paging; the filter is non-null by
     * default.
     */
    void getEntityMembersByFilter(EntityId entityId, RoleOrInheritedRole role, String filter, int offset, int limit, AsyncCallback<ListAndCount<EntityMembership>> callback);

    void getEntityMembershipInfo(EntityId entityId, AsyncCallback<EntityMembershipInfo> callback);

    void getJoinChildEntityViewData(EntityId entityId, EntityType childType, final int offset, final int limit, AsyncCallback<JoinChildEntityViewData> callback);

    void getMyMemberStatus(EntityId entityId, AsyncCallback<MyMemberStatus> callback);

    void getRandomMembers(EntityId entityId, AsyncCallback<ImmutableList<PersonTeaserModel>> callback);

    /**
     * Returns failed and successful details keyed by entity id, each with a map from
     * InvitationResultKey to a string.
     */
    void inviteAllSelectedPersonsToEntity(ImmutableSet<Person> persons, EntityId entityId, EntityType entityType, String message, ImmutableSet<ComponentType> componentTypes, AsyncCallback<FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<InvitationResultKey, String>>> callback);

    /**
     * Same result shape as above, but spans several entity ids. The entity type may be null here,
     * while the single-entity form requires it.
     */
    void inviteAllSelectedPersonsToEntities(ImmutableSet<Person> persons, ImmutableSet<EntityId> allSelectedEntityIds, String message, @Nullable EntityType entityType, AsyncCallback<FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<InvitationResultKey, String>>> callback);

    void joinEntity(EntityId entityId, EntityType entityType, AsyncCallback<EntityInfo> callback);

    void joinOrDisjoinEntityAndReturnEntityMembershipInfo(EntityId entityId, AsyncCallback<EntityMembershipInfo> callback);

    void leaveEntity(EntityId entityId, final EntityType entityType, AsyncCallback<Void> callback);

    void makeAdmin(EntityId entityId, EntityType entityType, PersonId personId, AsyncCallback<Void> callback);

    /**
     * Takes a plain Set of person ids, unlike the ImmutableSet used by most bulk methods; results
     * map MakeCoAdminStatusKey to an integer per entity.
     */
    void makeCoAdmins(EntityId entityId, EntityType entityType, Set<PersonId> personIds,
            AsyncCallback<FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<MakeCoAdminStatusKey, Integer>>> callback);

    void makeCoAdminWithMeAsAdminFallback(EntityId entityId, EntityType entityType, ImmutableSet<PersonId> adminAliasNamesToAdd, AsyncCallback<Void> asyncCallback);

    void sendMessageToEntityMembers(EntityId entityId, ImmutableSet<EntityMemberRole> asList, String subject, String message, AsyncCallback<Void> callback);

    /**
     * Overloaded by the argument type: one form takes an alias name string, the other a PersonId.
     */
    void getEntityAdminTransferModel(String aliasName, AsyncCallback<EntityAdminTransferModel> callback);

    void getEntityAdminTransferModel(PersonId personId, AsyncCallback<EntityAdminTransferModel> callback);

    void getEmailModelForFeedbackEmailToAdmins(EntityId entityId, AsyncCallback<EmailModel> callback);

    void getInheritPersons(EntityId entityId, InheritsRole role, boolean includeOwnEntity, int offset,
            int limit, AsyncCallback<ListAndCount<PersonTeaserModel>> callback);

    /**
     * The four event attendance methods and rejectInvitation share a shape: the action set may be
     * null and the result is an EventMembershipChangeResult.
     */
    void eventAttend(final EntityId entityId, final EntityType entityType,
                     final @Nullable VisibleActionSet actionSet, final AsyncCallback<EventMembershipChangeResult> callback);

    void eventMaybeAttend(final EntityId entityId, final EntityType entityType,
            final @Nullable VisibleActionSet actionSet, final AsyncCallback<EventMembershipChangeResult> callback);

    void eventDontAttend(EntityId entityId, final EntityType entityType,
            final @Nullable VisibleActionSet actionSet, AsyncCallback<EventMembershipChangeResult> callback);

    void eventLeave(EntityId entityId, final EntityType entityType,
            final @Nullable VisibleActionSet actionSet, AsyncCallback<EventMembershipChangeResult> callback);

    /**
     * The target role is passed explicitly as an EntityMemberRole, together with the set of person
     * ids to move.
     */
    void eventMovePersonsToList(EntityId entityId, EntityType entityType, ImmutableSet<PersonId> personIds, EntityMemberRole to, AsyncCallback<Void> callback);

    void rejectInvitation(final EntityId eventEntityId, final EntityType entityType,
            final @Nullable VisibleActionSet actionSet, final AsyncCallback<EventMembershipChangeResult> callback);

    /**
     * Takes a plain Set of person ids, as does moveToMemberList.
     */
    void eventRemovePersonsFromEvent(final EntityId entityId, final EntityType entityType, final Set<PersonId> personIds, AsyncCallback<Void> callback);

    void moveToMemberList(EntityId entityId, EntityType entityType, Set<PersonId> personIds, AsyncCallback<Void> callback);

    /**
     * Works on entity types rather than a single entity id, with one migration option applied to
     * all of them.
     */
    void migrateEntityWorkflowMemberRolesFor(ImmutableSet<EntityType> entityTypes, MemberWorkflowMigrationOption target, AsyncCallback<Void> callback);

    /**
     * Results are grouped by role or inherited role in a list multimap, so a role can map to
     * several memberships.
     */
    void getAllEntityAdmins(EntityId entityId, AsyncCallback<ImmutableListMultimap<RoleOrInheritedRole, EntityMembership>> callback);

    void getAllEntityMemberIds(EntityId entityId, AsyncCallback<ImmutableSet<PersonId>> callback);
}
