/*
 * Client-side facade over the entity-membership RPC service: each method forwards its arguments to
 * one shared asynchronous GWT proxy and does not inspect the results. The getters, and a few calls
 * that act on sets of entities, types or messages, hand the caller's AsyncCallback straight to the
 * proxy. The membership-changing calls first wrap it in a FireEventAsyncCallbackWrapper together
 * with an EntityDeletedOrMemberRoleChangedEvent built from the entity id and type. In those
 * wrapped methods the EntityType argument goes only into that event and is never sent to the
 * server. Only deleteJoinRequest returns a Promise instead of taking a callback.
 */
package de.braretix.onx.container.presentation.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.model.JsPromise;
import de.braretix.onx.common.presentation.client.model.Promise;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.VisibleActionSet;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.presentation.shared.EntityMemberController;
import de.braretix.onx.container.presentation.shared.EntityMemberControllerAsync;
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
import de.braretix.onx.searchnew.presentation.client.FireEventAsyncCallbackWrapper;

import java.util.Set;

import javax.annotation.Nullable;

public final class EntityMemberClientServiceImpl implements EntityMemberClientService {
	/**
	 * Created through GWT deferred binding from the synchronous EntityMemberController interface;
	 * the resulting async proxy is the single channel every method of this instance uses, so it
	 * must be configured before the first call.
	 */
	private final EntityMemberControllerAsync _service = GWT.create(EntityMemberController.class);

	public EntityMemberClientServiceImpl() {
		// Passes the proxy and the /entityMember path to UrlUtil during construction; because
		// _service is a final field initialised before the constructor body runs, the proxy
		// already exists here and no method can be called on this instance before this step.
		UrlUtil.setRemoteServiceUrl(_service, "/entityMember");
	}

	@Override
	public void getRandomMembers(final EntityId id,
	                             final AsyncCallback<ImmutableList<PersonTeaserModel>> callback) {
		// Pure pass-through: the result list goes to the caller's callback untouched and no event
		// wrapper is involved, as for the other getters here.
		_service.getRandomMembers(id, callback);
	}

	@Override
	public void getEntityMembersByFilter(final EntityId entityId,
	                                     final RoleOrInheritedRole role,
	                                     final String filter,
	                                     final int offset,
	                                     final int limit,
	                                     final AsyncCallback<ListAndCount<EntityMembership>> callback) {
		// Offset and limit are forwarded with no clamping or validation, so a request such as
		// offset 40, limit 20 reaches the server exactly as given, and the page comes back as a
		// ListAndCount.
		_service.getEntityMembersByFilter(entityId,
		                                  role,
		                                  filter,
		                                  offset,
		                                  limit,
		                                  callback);
	}

	@Override
	public void getEntityMemberConfiguratorInfo(final EntityId id,
	                                            final ImmutableMap<RoleOrInheritedRole, EntityMemberPagerParams> params,
	                                            final AsyncCallback<EntityMemberConfiguratorInfo> callback) {
		// The map carries separate pager parameters per RoleOrInheritedRole, so a single round
		// trip can ask for several differently paged role lists at once.
		_service.getEntityMemberConfiguratorInfo(id, params, callback);
	}

	@Override
	public void deleteCoAdmins(final EntityId entityId,
	                           final EntityType entityType,
	                           final ImmutableSet<PersonId> persons,
	                           final AsyncCallback<Void> callback) {
		// entityType is not part of the RPC; it only goes into the event, together with entityId
		// and false, and the wrapper receives that event alongside the caller's callback. The same
		// construction is repeated in every membership-changing method below, so changing the
		// event's arguments means changing each copy.
		_service.deleteCoAdmins(entityId, persons, new FireEventAsyncCallbackWrapper<>(new
		                                                                                      EntityDeletedOrMemberRoleChangedEvent(
				entityId, entityType, false), callback));
	}

	@Override
	public void removeMembersFromEntity(final EntityId entityId,
	                                    final EntityType entityType,
	                                    final ImmutableSet<PersonId> persons,
	                                    final AsyncCallback<Void> callback) {
		// Wrapped exactly like deleteCoAdmins; only the entity id and the person set are sent to
		// the server.
		_service.removeMembersFromEntity(entityId, persons, new FireEventAsyncCallbackWrapper<>(new
		                                                                                               EntityDeletedOrMemberRoleChangedEvent(
				entityId, entityType, false), callback));
	}

	@Override
	public void makeAdmin(final EntityId id,
	                      final EntityType entityType,
	                      final PersonId personId,
	                      final AsyncCallback<Void> callback) {
		// Single-person variant; the event is built from the same id that is sent to the server.
		_service.makeAdmin(id, personId, new FireEventAsyncCallbackWrapper<>(new
		                                                                            EntityDeletedOrMemberRoleChangedEvent(
				id, entityType, false), callback));

	}

	@Override
	public void makeCoAdminWithMeAsAdminFallback(final EntityId entityId,
	                                             final EntityType entityType,
	                                             final ImmutableSet<PersonId> newCoAdmins,
	                                             final AsyncCallback<Void> callback) {
		// newCoAdmins is forwarded unchanged; nothing here checks for an empty set, so that case
		// is left entirely to the server.
		_service.makeCoAdminWithMeAsAdminFallback(entityId, newCoAdmins, new FireEventAsyncCallbackWrapper<>(
				new EntityDeletedOrMemberRoleChangedEvent(
						entityId, entityType, false), callback));
	}

	@Override
	public void makeCoAdmins(final EntityId id,
	                         final EntityType entityType,
	                         final Set<PersonId> personIds,
	                         final AsyncCallback<FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<MakeCoAdminStatusKey, Integer>>> callback) {
		// Accepts a plain Set rather than an ImmutableSet and forwards it as is; the result, whose
		// details map MakeCoAdminStatusKey values to Integer values, reaches the caller through
		// the wrapper.
		_service.makeCoAdmins(id, personIds, new FireEventAsyncCallbackWrapper<>(new
		                                                                                EntityDeletedOrMemberRoleChangedEvent(
				id, entityType, false), callback));
	}

	@Override
	public Promise<Void, Throwable> deleteJoinRequest(final EntityId id, final EntityType entityType) {
		// The only promise-based method: the RPC is issued inside the executor passed to
		// JsPromise.create, and JsPromise.createPromiseAsyncCallback turns resolve and reject into
		// the AsyncCallback that the event wrapper wraps, so the returned promise is tied to the
		// outcome of this one call.
		return JsPromise.create((resolve, reject) -> {
			_service.deleteJoinRequest(id,
			                           new FireEventAsyncCallbackWrapper<>(new EntityDeletedOrMemberRoleChangedEvent
					                                                              (id,
					                                                               entityType,
					                                                               false),
			                                                              JsPromise.createPromiseAsyncCallback(resolve,
			                                                                                         reject)));
		});
	}

	@Override
	public void joinEntity(
			final EntityId id,
			final EntityType entityType,
			final AsyncCallback<EntityInfo> callback) {
		// The EntityInfo returned by the server reaches the caller through the wrapper, so the
		// updated entity and the event wrapping arrive on the same callback path.
		_service.joinEntity(
				id,
				new FireEventAsyncCallbackWrapper<>(
						new EntityDeletedOrMemberRoleChangedEvent(
								id,
								entityType,
								false),
						callback));
	}

	@Override
	public void leaveEntity(
			final EntityId id,
			final EntityType entityType,
			final AsyncCallback<Void> callback) {
		// Same event arguments as joinEntity; the two differ only in the remote method and the
		// Void result.
		_service.leaveEntity(
				id,
				new FireEventAsyncCallbackWrapper<>(
						new EntityDeletedOrMemberRoleChangedEvent(id, entityType, false),
						callback));
	}

	@Override
	public void inviteAllSelectedPersonsToEntity(
			final ImmutableSet<Person> selectedPersons,
			EntityId entityId,
			EntityType entityType,
			final String inviteMessage,
			final ImmutableSet<ComponentType> selectedEditorTypes,
			final AsyncCallback<FailedAndSuccessfulActionsDetails<EntityId, ImmutableMap<InvitationResultKey, String>>>
					callback) {
		// entityType is dropped before the RPC and used only for the event; the person set,
		// message and selected editor types are forwarded unchanged.
		_service.inviteAllSelectedPersonsToEntity(
				selectedPersons,
				entityId,
				inviteMessage,
				selectedEditorTypes,
				new FireEventAsyncCallbackWrapper<>(
						new EntityDeletedOrMemberRoleChangedEvent(
								entityId,
								entityType,
								false),
						callback));
	}

	@Override
	public void inviteAllSelectedPersonsToEntities(final ImmutableSet<Person> selectedPersons,
	                                               final ImmutableSet<EntityId> entityId,
	                                               final String inviteMessage,
	                                               @Nullable final EntityType type,
	                                               final AsyncCallback<FailedAndSuccessfulActionsDetails<EntityId,
			                                               ImmutableMap<InvitationResultKey, String>>> callback) {
		// Unlike the single-entity variant, the type is sent to the server and may be null, and
		// the callback is not wrapped, so no EntityDeletedOrMemberRoleChangedEvent is built even
		// though several entity ids are involved.
		_service.inviteAllSelectedPersonsToEntities(selectedPersons, entityId, inviteMessage, type, callback);
	}

	@Override
	public void acceptInvitation(
			final EntityId id,
			final EntityType entityType,
			final AsyncCallback<Void> callback) {
		// Only the entity id goes to the server; the wrapper receives the usual event for that
		// entity.
		_service.acceptInvitation(
				id,
				new FireEventAsyncCallbackWrapper<>(
						new EntityDeletedOrMemberRoleChangedEvent(id, entityType, false),
						callback));
	}

	@Override
	public void acceptJoinRequest(
			final PersonId memberId,
			final EntityId entityId,
			final EntityType entityType,
			final AsyncCallback<Void> callback) {
		// Both ids are forwarded in the order memberId, entityId, matching the RPC signature; only
		// entityId and entityType feed the event.
		_service.acceptJoinRequest(
				memberId,
				entityId,
				new FireEventAsyncCallbackWrapper<>(
						new EntityDeletedOrMemberRoleChangedEvent(entityId, entityType, false),
						callback));
	}

	@Override
	public void declineJoinRequest(
			final PersonId memberId,
			final EntityId entityId,
			final EntityType entityType,
			final AsyncCallback<Void> callback) {
		// Built exactly like acceptJoinRequest; only the remote method differs.
		_service.declineJoinRequest(
				memberId,
				entityId,
				new FireEventAsyncCallbackWrapper<>(
						new EntityDeletedOrMemberRoleChangedEvent(entityId, entityType, false),
						callback));
	}

	@Override
	public void getMyMemberStatus(final EntityId entityId, final AsyncCallback<MyMemberStatus> callback) {
		// Read-only status lookup, passed straight through without an event.
		_service.getMyMemberStatus(entityId, callback);
	}

	@Override
	public void sendMessageToEntityMembers(
			final EntityId entityId,
			final ImmutableSet<EntityMemberRole> toMemberOfRoles,
			final String subject,
			final String message,
			final AsyncCallback<Void> callback) {
		// Roles, subject and body are forwarded unchanged and the callback is not wrapped, so
		// sending a message builds no membership event.
		_service.sendMessageToEntityMembers(entityId, toMemberOfRoles, subject, message, callback);
	}

	@Override
	public void getEntityMemberSizeByStatusAndRole(final EntityId id,
	                                               final AsyncCallback<ImmutableMultiset<EntityMemberRole>>
			                                               callback) {
		// The multiset result lets a caller read a number per EntityMemberRole with count(role); a
		// role that is absent from it counts as zero.
		_service.getEntityMemberSizeByStatusAndRole(id, callback);
	}

	@Override
	public void getJoinChildEntityViewData(final EntityId entityId,
	                                       final EntityType entityTypeOfMembership,
	                                       final int offset,
	                                       final int limit,
	                                       final AsyncCallback<JoinChildEntityViewData> callback) {
		// entityTypeOfMembership is sent to the server here, unlike the entityType parameters of
		// the wrapped methods; offset and limit are forwarded without checks.
		_service.getJoinChildEntityViewData(entityId,
		                                    entityTypeOfMembership,
		                                    offset,
		                                    limit,
		                                    callback);
	}

	@Override
	public void getEntityMembershipInfo(final EntityId id, final AsyncCallback<EntityMembershipInfo> callback) {
		_service.getEntityMembershipInfo(id, callback);
	}

	@Override
	public void joinOrDisjoinEntityAndReturnEntityMembershipInfo(final EntityId id,
	                                                             final AsyncCallback<EntityMembershipInfo> callback) {
		// The resulting EntityMembershipInfo goes straight to the caller's callback; no event
		// wrapper is involved.
		_service.joinOrDisjoinEntityAndReturnEntityMembershipInfo(id, callback);
	}

	@Override
	public void getAdminsByEntityId(final EntityId entityId, final int offset, final int limit,
	                                final AsyncCallback<ListAndCount<PersonTeaserModel>> callback) {
		// Paged like the member lists: offset and limit pass through unchanged and the teasers
		// come back as a ListAndCount.
		_service.getAdminsByEntityId(entityId, offset, limit, callback);
	}

	@Override
	public void getEntityAdminTransferModel(final String password,
	                                        final AsyncCallback<EntityAdminTransferModel> callback) {
		// One of two overloads that differ only in the key type; Java selects this one at compile
		// time when a String is passed, and the string is forwarded as is.
		_service.getEntityAdminTransferModel(password, callback);
	}

	@Override
	public void getEntityAdminTransferModel(final PersonId personId,
	                                        final AsyncCallback<EntityAdminTransferModel> callback) {
		// PersonId overload; an argument statically typed as PersonId selects this method.
		_service.getEntityAdminTransferModel(personId, callback);
	}

	@Override
	public void getEmailModelForFeedbackEmailToAdmins(final EntityId entityId, final AsyncCallback<EmailModel> callback) {
		// Read-only lookup of the EmailModel for an entity, passed straight through.
		_service.getEmailModelForFeedbackEmailToAdmins(entityId, callback);
	}

	@Override
	public void getInheritPersons(final EntityId entityId,
	                              final InheritsRole inheritsRole,
	                              final boolean activeOnly,
	                              final int offset,
	                              final int limit,
	                              final AsyncCallback<ListAndCount<PersonTeaserModel>> callback) {
		// inheritsRole and activeOnly are forwarded along with the paging values; offset 0, limit
		// 25, for example, reaches the server unchanged, since nothing is adjusted here.
		_service.getInheritPersons(entityId, inheritsRole, activeOnly, offset, limit, callback);
	}

	@Override
	public void eventAttend(final EntityId entityId,
	                        final EntityType entityType,
	                        final VisibleActionSet actionSet,
	                        final AsyncCallback<EventMembershipChangeResult> callback) {
		// The event attendance calls share this shape: the entity id and the caller's
		// VisibleActionSet go to the server, and the EventMembershipChangeResult comes back
		// through the event wrapper.
		_service.eventAttend(
				entityId,
				actionSet,
				new FireEventAsyncCallbackWrapper<>(new EntityDeletedOrMemberRoleChangedEvent(
						entityId, entityType, false), callback));
	}

	@Override
	public void eventDontAttend(final EntityId entityId,
	                            final EntityType entityType,
	                            final VisibleActionSet actionSet,
	                            final AsyncCallback<EventMembershipChangeResult> callback) {
		// Same shape as eventAttend; only the remote method differs.
		_service.eventDontAttend(
				entityId,
				actionSet,
				new FireEventAsyncCallbackWrapper<>(new EntityDeletedOrMemberRoleChangedEvent(
						entityId, entityType, false), callback));
	}

	@Override
	public void eventMaybeAttend(final EntityId entityId,
	                             final EntityType entityType,
	                             final VisibleActionSet actionSet,
	                             final AsyncCallback<EventMembershipChangeResult> callback) {
		// Same shape as eventAttend; only the remote method differs.
		_service.eventMaybeAttend(
				entityId,
				actionSet,
				new FireEventAsyncCallbackWrapper<>(new EntityDeletedOrMemberRoleChangedEvent(
						entityId, entityType, false), callback));
	}

	@Override
	public void eventLeave(final EntityId entityId,
	                       final EntityType entityType,
	                       final VisibleActionSet actionSet,
	                       final AsyncCallback<EventMembershipChangeResult> callback) {
		// Same shape as eventAttend; only the remote method differs.
		_service.eventLeave(
				entityId,
				actionSet,
				new FireEventAsyncCallbackWrapper<>(new EntityDeletedOrMemberRoleChangedEvent(
						entityId, entityType, false), callback));
	}

	@Override
	public void eventMovePersonsToList(final EntityId entityId, final EntityType entityType,
	                                   final ImmutableSet<PersonId> persons,
	                                   final EntityMemberRole statusToAssign,
	                                   final AsyncCallback<Void> callback) {
		// statusToAssign is forwarded together with all persons in a single call; the event is the
		// same one the other list changes build.
		_service.eventMovePersonsToList(entityId, persons, statusToAssign,
		                                new FireEventAsyncCallbackWrapper<>(new EntityDeletedOrMemberRoleChangedEvent(entityId, entityType, false),
		                                                                   callback));
	}

	@Override
	public void eventRemovePersonsFromEvent(final EntityId entityId, final EntityType entityType,
	                                        final Set<PersonId> personIds, final AsyncCallback<Void> callback) {
		// Takes a plain Set, like makeCoAdmins, and forwards it unchanged with the usual event
		// wrapping.
		_service.eventRemovePersonsFromEvent(entityId, personIds,
		                                     new FireEventAsyncCallbackWrapper<>(new EntityDeletedOrMemberRoleChangedEvent(entityId, entityType, false),
		                                                                        callback));
	}

	@Override
	public void rejectInvitation(final EntityId entityId,
	                             final EntityType entityType,
	                             final VisibleActionSet actionSet,
	                             final AsyncCallback<EventMembershipChangeResult> callback) {
		// Follows the event attendance shape, taking a VisibleActionSet and returning an
		// EventMembershipChangeResult through the wrapper.
		_service.rejectInvitation(
				entityId,
				actionSet,
				new FireEventAsyncCallbackWrapper<>(new EntityDeletedOrMemberRoleChangedEvent(
						entityId, entityType, false), callback));
	}

	@Override
	public void moveToMemberList(final EntityId entityId,
	                             final EntityType entityType,
	                             final Set<PersonId> persons,
	                             final AsyncCallback<Void> callback) {
		// Sends the whole person set in one RPC, with the same wrapping as the other membership
		// changes.
		_service.moveToMemberList(entityId,
		                          persons,
		                          new FireEventAsyncCallbackWrapper<>(new EntityDeletedOrMemberRoleChangedEvent(
				                          entityId,
				                          entityType,
				                          false),
		                                                             callback));
	}

	@Override
	public void migrateEntityWorkflowMemberRolesFor(final ImmutableSet<EntityType> entityTypes,
	                                                final MemberWorkflowMigrationOption migrationOption,
	                                                final AsyncCallback<Void> callback) {
		// Works on whole entity types rather than one entity id, and the callback is not wrapped,
		// so no per-entity event is built.
		_service.migrateEntityWorkflowMemberRolesFor(entityTypes, migrationOption, callback);
	}

	@Override
	public void getAllEntityAdmins(final EntityId entityId,
	                               final AsyncCallback<ImmutableListMultimap<RoleOrInheritedRole, EntityMembership>>
			                               callback) {
		// The multimap groups EntityMembership entries under their RoleOrInheritedRole; get on a
		// key that is absent yields an empty list rather than null.
		_service.getAllEntityAdmins(entityId, callback);
	}

	@Override
	public void getAllEntityMemberIds(final EntityId id, final AsyncCallback<ImmutableSet<PersonId>> asyncCallback) {
		// Returns only ids as an ImmutableSet, so the result cannot contain duplicates.
		_service.getAllEntityMemberIds(id, asyncCallback);

	}
}
