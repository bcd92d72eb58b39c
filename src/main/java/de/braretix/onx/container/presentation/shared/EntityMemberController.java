/*
 * Synchronous GWT-RPC interface for the members of entities, served at the path /entityMember
 * relative to the GWT module base URL. It groups reads of member lists and counts, admin and
 * co-admin changes, invitations and join requests, event attendance and batch moves between member
 * lists. Every parameter and return type must be serializable by GWT-RPC, and a matching async
 * interface with a trailing AsyncCallback on each method is needed for client calls. Only some
 * methods declare ServiceException; that checked exception is the one this interface lets the
 * client's onFailure receive as a declared error.
 */
package de.braretix.onx.container.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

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

/**
 * The GWT-RPC service of the members of entities.
 */
@RemoteServiceRelativePath("/entityMember")
public interface EntityMemberController extends RemoteService {

    /**
     * Takes only the entity id; no count is passed, so the service decides how many members to
     * return.
     */
    ImmutableList<PersonTeaserModel> getRandomMembers(EntityId id) throws ServiceException;

    /**
     * Paged with offset and count, not limit; the filter string and the role or inherited role
     * select which list is read.
     */
    ListAndCount<EntityMembership> getEntityMembersByFilter(EntityId entityId, RoleOrInheritedRole roleOrInheritedRole, String filter, int offset, int count);

    ImmutableListMultimap<RoleOrInheritedRole, EntityMembership> getAllEntityAdmins(EntityId entityId);

    /**
     * Takes one pager parameter object per list, keyed by role or inherited role, so several lists
     * can be filled in one round trip.
     */
    EntityMemberConfiguratorInfo getEntityMemberConfiguratorInfo(EntityId id, ImmutableMap<RoleOrInheritedRole, EntityMemberPagerParams> pagers);

    /**
     * Offset and limit paging of inherited persons; activeOnly is passed through as a flag to the
     * service.
     */
    ListAndCount<PersonTeaserModel> getInheritPersons(EntityId entityId, InheritsRole inheritsRole, boolean activeOnly, int offset, int limit);

    void leaveEntity(EntityId id) throws ServiceException;

    EntityInfo joinEntity(EntityId id) throws ServiceException;

    void deleteJoinRequest(EntityId id);

    /**
     * Batch call: all persons in the set are handled in one request for the one entity.
     */
    void deleteCoAdmins(EntityId entityId, ImmutableSet<PersonId> persons) throws ServiceException;

    ImmutableMultiset<EntityMemberRole> getEntityMemberSizeByStatusAndRole(EntityId id) throws ServiceException;

    /**
     * The result pairs entity ids with maps from an invitation result key to a string; the plural
     * form below invites the same persons to several entities of one type.
     */
    FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<InvitationResultKey, String>> inviteAllSelectedPersonsToEntity( ImmutableSet<Person> selectedPersons, EntityId entityId, String inviteMessage, ImmutableSet<ComponentType> selecteEditorTypes);

    FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<InvitationResultKey, String>> inviteAllSelectedPersonsToEntities( ImmutableSet<Person> selectedPersons, ImmutableSet<EntityId> entityIds, String inviteMessage, EntityType type);

    EntityMembershipInfo getEntityMembershipInfo(EntityId id) throws ServiceException;

    void removeMembersFromEntity(EntityId entityId, ImmutableSet<PersonId> persons) throws ServiceException;

    void makeAdmin(EntityId id, PersonId personId) throws ServiceException;

    /**
     * Accepts a plain Set, while most batch calls here take ImmutableSet; the result maps status
     * keys to integer values per entity id.
     */
    FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<MakeCoAdminStatusKey, Integer>> makeCoAdmins(EntityId id, Set<PersonId> personIds);

    void makeCoAdminWithMeAsAdminFallback(EntityId entityId, ImmutableSet<PersonId> newCoAdmins);

    void acceptInvitation(EntityId id);

    void acceptJoinRequest(PersonId memberId, EntityId entityId);

    void declineJoinRequest(PersonId memberId, EntityId entityId);

    ListAndCount<PersonTeaserModel> getAdminsByEntityId(EntityId entityId, int offset, int limit);

    MyMemberStatus getMyMemberStatus(EntityId entityId);

    /**
     * Recipients are chosen by role: toMemberOfRoles names the member roles whose holders the
     * message is sent to.
     */
    void sendMessageToEntityMembers(EntityId entityId, ImmutableSet<EntityMemberRole> toMemberOfRoles, String subject, String message) throws ServiceException;

    JoinChildEntityViewData getJoinChildEntityViewData(EntityId entityId, EntityType entityTypeOfMembership, int offset, int limit) throws ServiceException;

    EntityMembershipInfo joinOrDisjoinEntityAndReturnEntityMembershipInfo(EntityId id) throws ServiceException;

    /**
     * Overloaded by parameter type: one form takes a person id, the form below a password string;
     * GWT-RPC tells them apart by their signatures.
     */
    EntityAdminTransferModel getEntityAdminTransferModel(PersonId personId) throws ServiceException;

    EntityAdminTransferModel getEntityAdminTransferModel(String password) throws ServiceException;

    EmailModel getEmailModelForFeedbackEmailToAdmins(EntityId entityId);

    /**
     * The four event calls share a signature: entity id plus the caller's visible action set in,
     * an event membership change result out.
     */
    EventMembershipChangeResult eventAttend(EntityId entityId, VisibleActionSet actionSet);

    EventMembershipChangeResult eventMaybeAttend(EntityId entityId, VisibleActionSet actionSet);

    EventMembershipChangeResult eventDontAttend(EntityId entityId, VisibleActionSet actionSet);

    EventMembershipChangeResult eventLeave(EntityId entityId, VisibleActionSet actionSet);

    /**
     * Moves every person in the set to the event list given by statusToAssign.
     */
    void eventMovePersonsToList(EntityId entityId, ImmutableSet<PersonId> persons, EntityMemberRole statusToAssign);

    void eventRemovePersonsFromEvent(EntityId entityId, Set<PersonId> personIds) throws ServiceException;

    EventMembershipChangeResult rejectInvitation(EntityId entityId, VisibleActionSet actionSet);

    void moveToMemberList(EntityId entityId, Set<PersonId> personIds);

    /**
     * Applies the given migration option to the member roles of every listed entity type.
     */
    void migrateEntityWorkflowMemberRolesFor(ImmutableSet<EntityType> entityTypes, MemberWorkflowMigrationOption migrationOption);

    /**
     * Returns member ids as a set, so each person appears once.
     */
    ImmutableSet<PersonId> getAllEntityMemberIds(EntityId id);
}
