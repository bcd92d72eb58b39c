/*
 * Manages who administers an entity by adding and removing the ADMIN, CO_ADMIN and MEMBER roles
 * through the inherited changeRoles, and reads administrators back from the member service. Public
 * write methods wrap their work in inTransaction, so all role changes of one call commit together
 * and the collected events are posted after the commit. The overloads that take a
 * ServerEventCollector run inside the caller's transaction instead. Read methods filter member
 * lists by role, and admin transfers fall back on a default person taken from the settings.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityMemberChangedCallback;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.AdminRoleForEntitiesException;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.MakeCoAdminStatusKey;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * The administration of entities: an entity has one administrator and any number of
 * co-administrators; administrators stay members.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityAdministrationWorkflowServiceImpl extends AbstractEntityMembershipWorkflow implements EntityAdministrationWorkflowService {

    /**
     * Injected lazily, so Spring supplies a proxy and resolves the real service on its first call.
     */
    @Autowired
    @Lazy
    private EntityService _entityService;

    @Autowired
    private ProfileTeaserService _profileTeaserService;

    @Autowired
    private Settings _settings;

    @Override
    public EntityMember getAdmin(final EntityId entityId) {
        // Returns the first member holding ADMIN in the order the member service lists them, or
        // null when no member holds it.
        return FluentIterable.from(getEntityMemberService().getEntityMembersByEntityId(entityId))
                .firstMatch(m -> m.getRoles().contains(EntityMemberRole.ADMIN)).orNull();
    }

    @Override
    public ImmutableList<EntityMemberWithPerson> getDirectCoAdmins(final EntityId entityId) {
        // Keeps members holding CO_ADMIN, in the member service's order; a member holding ADMIN
        // without CO_ADMIN is not included.
        return FluentIterable.from(getEntityMemberService().getEntityMembersByEntityId(entityId))
                .filter(m -> m.getRoles().contains(EntityMemberRole.CO_ADMIN)).toList();
    }

    @Override
    public ImmutableSetMultimap<EntityId, PersonId> getDirectAdminsAndCoAdmins(final Set<EntityId> entityIds) {
        final ImmutableSetMultimap.Builder<EntityId, PersonId> result = ImmutableSetMultimap.builder();
        // Loads the members of all the entities in one call and keeps, per entity, the persons
        // holding ADMIN or CO_ADMIN; entities without such members get no key in the result.
        for (final Map.Entry<EntityId, EntityMemberWithPerson> entry : getEntityMemberService().getEntityMembersByEntityIds(entityIds).entries()) {
            if (EntityMemberRoles.hasAnyRoleOf(entry.getValue().getRoles(), EntityMemberRoles.ADMIN_OR_COADMIN)) {
                result.put(entry.getKey(), entry.getValue().getPersonId());
            }
        }
        return result.build();
    }

    @Override
    public ListAndCount<PersonTeaserModel> getActiveAdminsByEntityId(final EntityId entityId, final int offset, final int limit,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        // The read permission is checked before any member is loaded. For the order, the sort
        // compares the negated ADMIN flag: an admin maps to false and a co-admin to true, and
        // Boolean.compare puts false first; Guava's sort is stable, so co-admins keep the
        // service's order.
        authorizationContext.check(entityId, StaticEntityAction.ENTITY_READ_DETAILS);
        // the administrator first, then the co-administrators
        final ImmutableList<PersonId> admins = FluentIterable.from(getEntityMemberService().getEntityMembersByEntityId(entityId))
                .filter(m -> m.isActive() && EntityMemberRoles.hasAnyRoleOf(m.getRoles(), EntityMemberRoles.ADMIN_OR_COADMIN))
                .toSortedList((a, b) -> Boolean.compare(!a.getRoles().contains(EntityMemberRole.ADMIN), !b.getRoles().contains(EntityMemberRole.ADMIN)))
                .stream().map(EntityMember::getPersonId).collect(ImmutableList.toImmutableList());
        // Teasers are fetched with the caller's authorization context, so the lookup runs as that
        // user.
        final ImmutableMap<PersonId, PersonTeaserModel> teasers =
                _profileTeaserService.getPersonTeasersByIds(ImmutableSet.copyOf(admins), authorizationContext);
        // teasers::get gives null for persons without a teaser, which the filter drops while
        // keeping the admin-first order.
        final ImmutableList<PersonTeaserModel> result = FluentIterable.from(admins).transform(teasers::get).filter(t -> t != null).toList();
        // The list is not cut to offset and limit here; both are handed on together with the full
        // result.
        return new ListAndCount<>(result, offset, limit);
    }

    @Override
    public ImmutableList<EntityInfo> getAdminEntities(final PersonId personId, final AuthorizationCheckContextWithLocale authorizationContext) {
        // Asks only for the ADMIN role, so entities the person merely co-administers are not
        // listed.
        final ImmutableSet<EntityId> entityIds = getEntityMemberService()
                .getEntityIdsByPersonIdAndMemberRoles(ImmutableSet.of(personId), ImmutableSet.of(EntityMemberRole.ADMIN)).get(personId);
        return _entityService.getInfosByIdsOrdered(entityIds, authorizationContext);
    }

    @Override
    public PersonTeaserModel getPersonForAdminRightsTransfer(final AuthorizationCheckContextWithLocale authorizationContext) {
        final PersonId personId = _settings.getPersonIdForAdminTransfer();
        // Returns null when the settings name no person for admin transfers.
        return personId != null ? _profileTeaserService.getPersonTeaserById(personId, authorizationContext) : null;
    }

    @Override
    public void grantMemberToAdmin(final EntityId entityId, final PersonId personId, final MemberChangeOptions options) {
        // Runs the collector overload in a new transaction; its events are posted only after the
        // commit.
        inTransaction(events -> grantMemberToAdmin(entityId, personId, options, events));
    }

    @Override
    public void grantMemberToAdmin(final EntityId entityId, final PersonId personId, final MemberChangeOptions options,
            final ServerEventCollector eventCollector) {
        // the former administrator becomes co-administrator if the options say so (see the member service)
        changeRoles(entityId, ImmutableSet.of(personId), ImmutableSet.of(EntityMemberRole.CO_ADMIN),
                ImmutableSet.of(EntityMemberRole.ADMIN, EntityMemberRole.MEMBER), eventCollector, options, EntityMemberChangedCallback.NOTHING);
        // With the option off, every other member who still holds ADMIN after the first change
        // loses that role. For example, with A as admin and B granted, B first gets ADMIN and
        // MEMBER and loses CO_ADMIN; then A is found holding ADMIN and has it removed.
        if (!options.isMakeOldAdminCoAdmin()) {
            final ImmutableSet<PersonId> oldAdmins = FluentIterable.from(getEntityMemberService().getEntityMembersByEntityId(entityId))
                    .filter(m -> m.getRoles().contains(EntityMemberRole.ADMIN) && !m.getPersonId().equals(personId))
                    .transform(EntityMember::getPersonId).toSet();
            changeRoles(entityId, oldAdmins, ImmutableSet.of(EntityMemberRole.ADMIN), ImmutableSet.<EntityMemberRole>of(), eventCollector,
                    options, EntityMemberChangedCallback.NOTHING);
        }
    }

    @Override
    public ImmutableMap<MakeCoAdminStatusKey, Integer> grantMembersToCoAdmin(final EntityId entityId, final Set<PersonId> personIds,
            final MemberChangeOptions options) {
        // Splits the requested persons. Those already holding ADMIN or CO_ADMIN are left untouched
        // and counted as WAS_ADMIN_OR_COADMIN. The rest get CO_ADMIN and MEMBER added and are
        // counted as STATUS_CHANGED. For {A, B, C}, with A as admin, B a plain member and C not a
        // member, the counts are 2 changed and 1 already; C is passed on with MEMBER among the
        // roles to add.
        final Map<PersonId, EntityMemberWithPerson> members = getEntityMemberService().getEntityMembersMappedByEntityId(entityId);
        final ImmutableSet<PersonId> already = ImmutableSet.copyOf(Sets.filter(personIds,
                p -> members.containsKey(p) && EntityMemberRoles.hasAnyRoleOf(members.get(p).getRoles(), EntityMemberRoles.ADMIN_OR_COADMIN)));
        final ImmutableSet<PersonId> changing = Sets.difference(personIds, already).immutableCopy();
        inTransaction(events -> changeRoles(entityId, changing, ImmutableSet.<EntityMemberRole>of(),
                ImmutableSet.of(EntityMemberRole.CO_ADMIN, EntityMemberRole.MEMBER), events, options, EntityMemberChangedCallback.NOTHING));
        // Both counts come from the sets computed before the transaction, not from what the member
        // service reports back.
        return ImmutableMap.of(MakeCoAdminStatusKey.STATUS_CHANGED, changing.size(), MakeCoAdminStatusKey.WAS_ADMIN_OR_COADMIN, already.size());
    }

    @Override
    public void makeCoAdminWithMeAsAdminFallback(final EntityId entityId, final ImmutableSet<PersonId> personIds,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        // The entity is loaded so that the permission check runs on the entity item rather than on
        // the bare id.
        final EntityItem item = new EntityItem(_entityService.getByIdNotNull(entityId));
        authorizationContext.check(item, StaticEntityAction.ENTITY_MAKE_COADMIN);
        final PersonId userId = authorizationContext.getUserId();
        // These options, with the user as actor, are used only if the user is made administrator;
        // the co-admin change below builds its own options, with makeOldAdminCoAdmin off.
        final MemberChangeOptions options = MemberChangeOptions.buildDefaultWith(userId);
        // The admin is read before the transaction starts, so the decision below uses the roles as
        // they were when the call began.
        final EntityMember admin = getAdmin(entityId);
        inTransaction(events -> {
            // When the administrator is made co-administrator (or there is none), the user becomes
            // the administrator, so the entity keeps one.
            if (admin == null || personIds.contains(admin.getPersonId())) {
                grantMemberToAdmin(entityId, userId, options, events);
            }
            // The user is taken out of the set so that the user does not lose an ADMIN role just
            // gained. Every other listed person loses ADMIN if held and gains CO_ADMIN and MEMBER.
            // For example, with admin A, user U and persons {A, B}, U becomes admin, then A and B
            // become co-admins.
            changeRoles(entityId, Sets.difference(personIds, ImmutableSet.of(userId)).immutableCopy(),
                    ImmutableSet.of(EntityMemberRole.ADMIN), ImmutableSet.of(EntityMemberRole.CO_ADMIN, EntityMemberRole.MEMBER), events,
                    MemberChangeOptions.builder().setActorId(userId).setMakeOldAdminCoAdmin(false).build(), EntityMemberChangedCallback.NOTHING);
        });
    }

    @Override
    public void deleteCoAdmins(final EntityId entityId, final ImmutableSet<PersonId> personIds) {
        // Removing CO_ADMIN while adding MEMBER keeps the persons in the entity as plain members;
        // the options are built with a null actor.
        inTransaction(events -> changeRoles(entityId, personIds, ImmutableSet.of(EntityMemberRole.CO_ADMIN),
                ImmutableSet.of(EntityMemberRole.MEMBER), events, MemberChangeOptions.buildDefaultWith((PersonId) null),
                EntityMemberChangedCallback.NOTHING));
    }

    @Override
    public void transferAdminRightsToDefaultAdmin(final EntityId entityId, final PersonId adminId, final MemberChangeOptions options)
            throws AdminRoleForEntitiesException {
        @Nullable
        final PersonId defaultAdmin = _settings.getPersonIdForAdminTransfer();
        // Fails with an exception naming this entity when no default admin is configured or the
        // outgoing admin is that person, since the role would have no one else to move to.
        if (defaultAdmin == null || defaultAdmin.equals(adminId)) {
            throw new AdminRoleForEntitiesException(ImmutableSet.of(entityId));
        }
        inTransaction(events -> {
            // The default admin is promoted first, with the old-admin option off, as described for
            // grantMemberToAdmin. The next call then strips both ADMIN and CO_ADMIN from the
            // outgoing admin, who keeps any other role such as MEMBER.
            changeRoles(entityId, ImmutableSet.of(defaultAdmin), ImmutableSet.of(EntityMemberRole.CO_ADMIN),
                    ImmutableSet.of(EntityMemberRole.ADMIN, EntityMemberRole.MEMBER), events,
                    MemberChangeOptions.builder().setActorId(options.getActorId()).setMakeOldAdminCoAdmin(false).build(),
                    EntityMemberChangedCallback.NOTHING);
            // Unlike the call above, this one uses the caller's options unchanged.
            changeRoles(entityId, ImmutableSet.of(adminId), ImmutableSet.of(EntityMemberRole.ADMIN, EntityMemberRole.CO_ADMIN),
                    ImmutableSet.<EntityMemberRole>of(), events, options, EntityMemberChangedCallback.NOTHING);
        });
    }
}
