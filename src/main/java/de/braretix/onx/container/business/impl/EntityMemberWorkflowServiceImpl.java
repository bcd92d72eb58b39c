/*
 * Moves persons through an entity's membership states: joining or asking to join, invitations
 * accepted or rejected, join requests withdrawn, accepted or declined, managers setting a state,
 * and leaving or removal. Most public steps first check the caller's right on the entity through
 * the authorization context, then make one changeRoles call per entity inside inTransaction, which
 * hands over the event collector that also receives the join-request events. Each change names the
 * roles to take away and the roles to give, so a new state replaces the former one instead of
 * being added to it. addMembers and removeMembers make no check and open no transaction; they use
 * the collector the caller passes in.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.business.EntityMemberChangedCallback;
import de.braretix.onx.container.business.EntityMemberWorkflowImportService;
import de.braretix.onx.container.business.EntityMemberWorkflowService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.events.EntityJoinRequestProcessedEvent;
import de.braretix.onx.container.business.events.NewEntityJoinRequestEvent;
import de.braretix.onx.container.shared.model.AddMemberResultKey;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;

import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * The member workflow: a person holds at most one of the member states
 * ({@link EntityMemberRoles#ALL_MEMBER_STATUS}); every step replaces the former state.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityMemberWorkflowServiceImpl extends AbstractEntityMembershipWorkflow
        implements EntityMemberWorkflowService, EntityMemberWorkflowImportService {

    /** what leaving or being removed takes away */
    private static final ImmutableSet<EntityMemberRole> MEMBERSHIP_ROLES = ImmutableSet.<EntityMemberRole>builder()
            .addAll(EntityMemberRoles.ALL_MEMBER_STATUS).add(EntityMemberRole.CO_ADMIN).build();

    /**
     * Injected lazily: Spring first sets a proxy that looks up the real service on its first use.
     */
    @Autowired
    @Lazy
    private EntityService _entityService;

    /**
     * Loads the entity, wraps it as an EntityItem and lets the authorization context judge the
     * action on it; the guarded methods call this before their transaction, so rights are judged
     * before any role changes.
     */
    private void check(final EntityId entityId, final StaticEntityAction action, final AuthorizationCheckContextWithUserId ctx) {
        ctx.check(new EntityItem(_entityService.getByIdNotNull(entityId)), action);
    }

    /**
     * Makes the persons members; their former member state is replaced.
     */
    private void makeMembers(final EntityId entityId, final Set<PersonId> personIds, final ServerEventCollector events,
            final MemberChangeOptions options) {
        // Takes away every member state except MEMBER and gives MEMBER, so an invitation, a join
        // request or a rejection held before is replaced; no callback is run.
        changeRoles(entityId, personIds, allBut(EntityMemberRoles.ALL_MEMBER_STATUS, EntityMemberRole.MEMBER),
                ImmutableSet.of(EntityMemberRole.MEMBER), events, options, EntityMemberChangedCallback.NOTHING);
    }

    @Override
    public void joinEntity(final EntityId entityId, final AuthorizationCheckContextWithUserId authorizationContext) {
        final EntityItem item = new EntityItem(_entityService.getByIdNotNull(entityId));
        final PersonId userId = authorizationContext.getUserId();
        final MemberChangeOptions options = MemberChangeOptions.buildDefaultWith(userId);
        // may only asks; a user with the direct join right becomes a member at once, and anyone
        // else falls through to sending a join request.
        if (authorizationContext.may(item, StaticEntityAction.ENTITY_JOIN)) {
            inTransaction(events -> makeMembers(entityId, ImmutableSet.of(userId), events, options));
        } else {
            // Here the right to send a join request is needed; it is checked before the
            // transaction opens, so the request is only written after this check.
            authorizationContext.check(item, StaticEntityAction.ENTITY_JOIN_REQUEST);
            inTransaction(events -> {
                // HAS_SENT_JOINREQUEST replaces any other member state in the same way that
                // makeMembers does for MEMBER.
                changeRoles(entityId, ImmutableSet.of(userId), allBut(EntityMemberRoles.ALL_MEMBER_STATUS, EntityMemberRole.HAS_SENT_JOINREQUEST),
                        ImmutableSet.of(EntityMemberRole.HAS_SENT_JOINREQUEST), events, options, EntityMemberChangedCallback.NOTHING);
                // The event goes into the same collector as the role change, so it belongs to the
                // same transaction.
                events.add(new NewEntityJoinRequestEvent(entityId, userId));
            });
        }
    }

    @Override
    public void leaveEntity(final EntityId entityId, final PersonId personId, final AuthorizationCheckContextWithUserId authorizationContext) {
        // The caller is the one recorded in the change options; whether this is leaving or removal
        // by a manager is decided in leaveEntities.
        leaveEntities(ImmutableSet.of(entityId), personId, MemberChangeOptions.buildDefaultWith(authorizationContext.getUserId()),
                authorizationContext);
    }

    @Override
    public void leaveEntities(final ImmutableSet<EntityId> entityIds, final PersonId personId, final MemberChangeOptions options,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        // A person leaving needs ENTITY_LEAVE; taking someone else out needs ENTITY_MANAGE_MEMBER
        // on each entity.
        final boolean self = personId.equals(authorizationContext.getUserId());
        // All entities are checked before the transaction opens, so the batch is only changed once
        // every entity has passed.
        for (final EntityId entityId : entityIds) {
            check(entityId, self ? StaticEntityAction.ENTITY_LEAVE : StaticEntityAction.ENTITY_MANAGE_MEMBER, authorizationContext);
        }
        inTransaction(events -> {
            for (final EntityId entityId : entityIds) {
                // Takes away each role in MEMBERSHIP_ROLES and gives none; roles outside that set
                // stay with the person.
                changeRoles(entityId, ImmutableSet.of(personId), MEMBERSHIP_ROLES, ImmutableSet.<EntityMemberRole>of(), events, options,
                        EntityMemberChangedCallback.NOTHING);
            }
        });
    }

    @Override
    public void acceptInvitation(final EntityId entityId, final AuthorizationCheckContextWithUserId authorizationContext) {
        // The invited user needs ENTITY_ACCEPT_INVITE; makeMembers then replaces the
        // HAS_INVITATION state with MEMBER.
        check(entityId, StaticEntityAction.ENTITY_ACCEPT_INVITE, authorizationContext);
        final PersonId userId = authorizationContext.getUserId();
        // The invited user is both the new member and the one recorded in the options.
        inTransaction(events -> makeMembers(entityId, ImmutableSet.of(userId), events, MemberChangeOptions.buildDefaultWith(userId)));
    }

    @Override
    public void rejectInvitationToEntity(final EntityId entityId, final AuthorizationCheckContextWithUserId authorizationContext) {
        // Opens its own transaction and delegates to the overload below, which a caller already
        // inside a transaction can use with its own collector.
        inTransaction(events -> rejectInvitationToEntity(entityId, events, authorizationContext));
    }

    @Override
    public void rejectInvitationToEntity(final EntityId entityId, final ServerEventCollector eventCollector,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        final PersonId userId = authorizationContext.getUserId();
        // No authorization check is made; the user can only change their own roles, since userId
        // comes from the context. Without an open invitation nothing changes and no error is
        // raised, so a second reject does nothing.
        if (!getRoles(entityId, userId).contains(EntityMemberRole.HAS_INVITATION)) {
            return;
        }
        // Swaps only HAS_INVITATION for HAS_REJECTED and leaves the person's other roles as they
        // are.
        changeRoles(entityId, ImmutableSet.of(userId), ImmutableSet.of(EntityMemberRole.HAS_INVITATION),
                ImmutableSet.of(EntityMemberRole.HAS_REJECTED), eventCollector, MemberChangeOptions.buildDefaultWith(userId),
                EntityMemberChangedCallback.NOTHING);
    }

    @Override
    public void withdrawJoinRequest(final EntityId entityId, final AuthorizationCheckContextWithUserId authorizationContext) {
        final PersonId userId = authorizationContext.getUserId();
        // Takes away HAS_SENT_JOINREQUEST and gives nothing, with no guard; a user with no pending
        // request still gets a changeRoles call for that role.
        inTransaction(events -> changeRoles(entityId, ImmutableSet.of(userId), ImmutableSet.of(EntityMemberRole.HAS_SENT_JOINREQUEST),
                ImmutableSet.<EntityMemberRole>of(), events, MemberChangeOptions.buildDefaultWith(userId), EntityMemberChangedCallback.NOTHING));
    }

    @Override
    public void acceptJoinRequest(final EntityId entityId, final PersonId personId, final AuthorizationCheckContextWithUserId authorizationContext) {
        check(entityId, StaticEntityAction.ENTITY_MANAGE_MEMBER, authorizationContext);
        // The roles are read before the transaction; a person without a pending request is left
        // alone and no event is sent, so accepting twice does nothing the second time.
        if (!getRoles(entityId, personId).contains(EntityMemberRole.HAS_SENT_JOINREQUEST)) {
            return;
        }
        final PersonId adminId = authorizationContext.getUserId();
        inTransaction(events -> {
            // The person becomes MEMBER, while the options record the accepting admin rather than
            // the new member.
            makeMembers(entityId, ImmutableSet.of(personId), events, MemberChangeOptions.buildDefaultWith(adminId));
            // The fourth flag is true here and false in declineJoinRequest.
            events.add(new EntityJoinRequestProcessedEvent(entityId, personId, adminId, true, true));
        });
    }

    @Override
    public void declineJoinRequest(final ImmutableSet<EntityId> entityIds, final PersonId personId,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        // Every entity is checked before the transaction opens, as in leaveEntities.
        for (final EntityId entityId : entityIds) {
            check(entityId, StaticEntityAction.ENTITY_MANAGE_MEMBER, authorizationContext);
        }
        final PersonId adminId = authorizationContext.getUserId();
        inTransaction(events -> {
            for (final EntityId entityId : entityIds) {
                // Entities where the person has no pending request are skipped with no change and
                // no event, so a batch may decline only some of the listed entities.
                if (getRoles(entityId, personId).contains(EntityMemberRole.HAS_SENT_JOINREQUEST)) {
                    changeRoles(entityId, ImmutableSet.of(personId), ImmutableSet.of(EntityMemberRole.HAS_SENT_JOINREQUEST),
                            ImmutableSet.<EntityMemberRole>of(), events, MemberChangeOptions.buildDefaultWith(adminId),
                            EntityMemberChangedCallback.NOTHING);
                    events.add(new EntityJoinRequestProcessedEvent(entityId, personId, adminId, false, true));
                }
            }
        });
    }

    @Override
    public ImmutableMultiset<AddMemberResultKey> managerAssignRoleToPerson(final EntityId entityId, final ImmutableSet<PersonId> personIds,
            final EntityMemberRole role, final MemberChangeOptions options, final AuthorizationCheckContextWithUserId authorizationContext) {
        check(entityId, StaticEntityAction.ENTITY_MANAGE_MEMBER, authorizationContext);
        // Members of the entity keyed by person; used only to find who already holds role.
        final Map<PersonId, EntityMemberWithPerson> members = getEntityMemberService().getEntityMembersMappedByEntityId(entityId);
        // Persons missing from the map count as not having the role, so they end up in changing.
        final ImmutableSet<PersonId> having = ImmutableSet.copyOf(Sets.filter(personIds,
                p -> members.containsKey(p) && members.get(p).getRoles().contains(role)));
        final ImmutableSet<PersonId> changing = Sets.difference(personIds, having).immutableCopy();
        // Every other member state is replaced by role for the persons in changing; persons in
        // having are not touched. The call is made even when changing is empty.
        inTransaction(events -> changeRoles(entityId, changing, allBut(EntityMemberRoles.ALL_MEMBER_STATUS, role), ImmutableSet.of(role),
                events, options, EntityMemberChangedCallback.NOTHING));
        // The multiset counts outcomes, not persons: for three persons of whom one already holds
        // role, MEMBER_ADDED is counted twice and ALREADY_MEMBER once.
        return ImmutableMultiset.<AddMemberResultKey>builder()
                .addCopies(AddMemberResultKey.MEMBER_ADDED, changing.size())
                .addCopies(AddMemberResultKey.ALREADY_MEMBER, having.size())
                .build();
    }

    @Override
    public void moveToMemberList(final EntityId entityId, final Set<PersonId> personIds, final MemberChangeOptions options,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        check(entityId, StaticEntityAction.ENTITY_MANAGE_MEMBER, authorizationContext);
        // Each chosen person's former state is replaced by MEMBER, with the options given by the
        // caller.
        inTransaction(events -> makeMembers(entityId, personIds, events, options));
    }

    @Override
    public void removeMembersFromEntity(final EntityId entityId, final ImmutableSet<PersonId> personIds,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        check(entityId, StaticEntityAction.ENTITY_MANAGE_MEMBER, authorizationContext);
        final MemberChangeOptions options = MemberChangeOptions.buildDefaultWith(authorizationContext.getUserId());
        // Unlike leaveEntities, the manager right is needed here even when the caller is among the
        // persons.
        inTransaction(events -> changeRoles(entityId, personIds, MEMBERSHIP_ROLES, ImmutableSet.<EntityMemberRole>of(), events, options,
                EntityMemberChangedCallback.NOTHING));
    }

    @Override
    public void addMembers(final EntityId entityId, final Set<PersonId> personIds, final MemberChangeOptions options,
            final ServerEventCollector eventCollector) {
        // No right is checked and no transaction is opened; the caller's collector receives the
        // events.
        makeMembers(entityId, personIds, eventCollector, options);
    }

    @Override
    public void removeMembers(final EntityId entityId, final Set<PersonId> personIds, final MemberChangeOptions options,
            final ServerEventCollector eventCollector) {
        // Takes away MEMBERSHIP_ROLES as leaving does, but with no check and within the caller's
        // collector.
        changeRoles(entityId, personIds, MEMBERSHIP_ROLES, ImmutableSet.<EntityMemberRole>of(), eventCollector, options,
                EntityMemberChangedCallback.NOTHING);
    }

    @Override
    public ImmutableSetMultimap<EntityId, PersonId> getEntityMembersByEntityTypesAndEntityIdsAndRoles(
            final Set<EntityType> entityTypes, final Set<EntityId> entityIds, final Set<EntityMemberRole> roles) {
        final ImmutableSetMultimap.Builder<EntityId, PersonId> result =
                ImmutableSetMultimap.builder();
        // Entities the service does not return are skipped, and so are entities whose type is not
        // in entityTypes.
        for (final DBEntity entity : _entityService.getByIds(entityIds).values()) {
            if (entityTypes.contains(entity.getType())) {
                for (final EntityMemberWithPerson member : getEntityMemberService().getEntityMembersByEntityId(entity.getId())) {
                    // A member is listed when it holds at least one of the given roles.
                    if (EntityMemberRoles.hasAnyRoleOf(member.getRoles(), roles)) {
                        result.put(entity.getId(), member.getPersonId());
                    }
                }
            }
        }
        // Entities without a matching member have no key in the result.
        return result.build();
    }
}
