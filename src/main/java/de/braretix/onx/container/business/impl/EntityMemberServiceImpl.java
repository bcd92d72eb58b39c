/*
 * Serves entity memberships on top of the membership data service. It answers reads by entity or
 * by person. Inherited members are computed from the members of bequeathing parents, whose roles
 * are chosen by the kind of inheritance. Role changes go through updateMemberRoles, which works
 * out each person's new role set, stores it, and collects events for the caller's event collector.
 * It also notifies the registered membership update handlers and finally the caller's callback.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityMemberChangedCallback;
import de.braretix.onx.container.business.EntityMemberReadWriteDataService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityMembershipUpdateHandler;
import de.braretix.onx.container.business.events.EntityAdminChangedEvent;
import de.braretix.onx.container.business.events.EntityMemberRolesChangedEvent;
import de.braretix.onx.container.business.events.EntityMembershipChangedEvent;
import de.braretix.onx.container.business.events.NewMembershipEvent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The members of entities over the {@link EntityMemberReadWriteDataService}; inherited members are
 * the members (or admins) of the parents that bequeath them. Role changes are stored and announced
 * by events (membership, admin, new membership), which the subscription, notification, feed and
 * visibility services follow.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityMemberServiceImpl implements EntityMemberService {

    /**
     * Sorts case-insensitively by last name, then by first name. A null first name counts as the
     * empty string.
     */
    private static final Ordering<EntityMemberWithPerson> BY_NAME = Ordering.from(String.CASE_INSENSITIVE_ORDER)
            .onResultOf(EntityMemberWithPerson.LASTNAME::apply)
            .compound(Ordering.from(String.CASE_INSENSITIVE_ORDER).onResultOf(m -> Objects.toString(m.getFirstName(), "")));

    @Autowired
    private EntityMemberReadWriteDataService _dataService;

    @Autowired
    private EntityChildrenService _entityChildrenService;

    /**
     * Spring injects this field only when handler beans exist. The empty default lets the loops in
     * updateMemberRoles run with no handlers.
     */
    @Autowired(required = false)
    private List<EntityMembershipUpdateHandler> _membershipUpdateHandlers = Collections.emptyList();

    /**
     * The roles of the parents that are passed down with the kind of inheritance.
     */
    @Nonnull
    private static ImmutableSet<EntityMemberRole> bequeathedRoles(final InheritsRole role) {
        // INHERIT_ADMINS passes down the admin and co-admin roles; every other kind passes down
        // the member-rights roles.
        return role == InheritsRole.INHERIT_ADMINS ? EntityMemberRoles.ADMIN_OR_COADMIN : EntityMemberRoles.HAS_MEMBER_RIGHTS;
    }

    @Override
    public ImmutableList<EntityMemberWithPerson> getEntityMembersByEntityId(final EntityId entityId) {
        return _dataService.getEntityMemberByEntityId(entityId);
    }

    @Override
    public ImmutableListMultimap<EntityId, EntityMemberWithPerson> getEntityMembersByEntityIds(final Set<EntityId> entityIds) {
        return _dataService.getByEntityIds(entityIds);
    }

    @Override
    public ImmutableMap<PersonId, EntityMemberWithPerson> getEntityMembersMappedByEntityId(final EntityId entityId) {
        // Each person has at most one member per entity, because the rows are grouped by entity
        // and person, so the unique index does not meet duplicate keys.
        return Maps.uniqueIndex(getEntityMembersByEntityId(entityId), EntityMember::getPersonId);
    }

    @Override
    public ImmutableListMultimap<PersonId, EntityMemberWithEntityType> getEntityMembersByPersonIds(final Set<PersonId> personIds) {
        return _dataService.getByPersonIds(personIds);
    }

    @Override
    public ImmutableList<EntityMemberWithEntityType> getEntityMembershipsByPersonId(final PersonId personId) {
        return _dataService.getEntityMembersByPersonId(personId);
    }

    @Override
    public EntityMemberWithEntityType getMemberByPersonIdAndEntityId(final PersonId personId, final EntityId entityId) {
        // Returns null when the person is not a member of the entity.
        return getMemberByPersonIdAndEntityIds(personId, ImmutableSet.of(entityId)).get(entityId);
    }

    @Override
    public ImmutableMap<EntityId, EntityMemberWithEntityType> getMemberByPersonIdAndEntityIds(final PersonId personId,
            final Set<EntityId> entityIds) {
        final ImmutableMap.Builder<EntityId, EntityMemberWithEntityType> result = ImmutableMap.builder();
        // All of the person's memberships are read (from the per-person cache) and then narrowed
        // to the requested entities. An entity appears at most once, so the map builder gets no
        // duplicate keys.
        for (final EntityMemberWithEntityType member : getEntityMembershipsByPersonId(personId)) {
            if (entityIds.contains(member.getEntityId())) {
                result.put(member.getEntityId(), member);
            }
        }
        return result.build();
    }

    /**
     * The members (with names) of the parents that bequeath the role to each of the entities, by
     * entity; a person inherited from several parents is given once.
     */
    @Nonnull
    private ImmutableListMultimap<EntityId, EntityMemberWithPerson> getInheritedMembersWithPerson(final InheritsRole role,
            final Set<EntityId> entityIds) {
        if (entityIds.isEmpty()) {
            return ImmutableListMultimap.of();
        }
        // The parents of all requested entities are fetched together, and their members are then
        // read in one batch.
        final ImmutableSetMultimap<EntityId, EntityId> parents = _entityChildrenService.getBequeathingEntityParentsByChildIds(entityIds, role);
        final ImmutableListMultimap<EntityId, EntityMemberWithPerson> parentMembers =
                _dataService.getByEntityIds(ImmutableSet.copyOf(parents.values()));
        final ImmutableSet<EntityMemberRole> bequeathed = bequeathedRoles(role);
        final ImmutableListMultimap.Builder<EntityId, EntityMemberWithPerson> result = ImmutableListMultimap.builder();
        for (final EntityId entityId : entityIds) {
            // The map is linked and keyed by person, so the first parent in the iteration order
            // supplies a person's name and active state. For example, if P is admin of both
            // parents A and B of child C and A comes first, C gets P once with A's data.
            final Map<PersonId, EntityMemberWithPerson> persons = Maps.newLinkedHashMap();
            for (final EntityId parentId : parents.get(entityId)) {
                for (final EntityMemberWithPerson member : parentMembers.get(parentId)) {
                    if (EntityMemberRoles.hasAnyRoleOf(member.getRoles(), bequeathed) && !persons.containsKey(member.getPersonId())) {
                        // The inherited member belongs to the child, with no roles of its own, and
                        // carries the kind of inheritance.
                        final EntityMemberWithPerson inherited = new EntityMemberWithPerson(entityId, member.getPersonId(),
                                ImmutableSet.<EntityMemberRole>of(), role, member.getFirstName(), member.getLastName());
                        inherited.setActive(member.isActive());
                        persons.put(member.getPersonId(), inherited);
                    }
                }
            }
            result.putAll(entityId, persons.values());
        }
        return result.build();
    }

    @Override
    public ImmutableSetMultimap<EntityId, PersonId> getInheritedMembers(final InheritsRole role, final Set<EntityId> entityIds) {
        final ImmutableSetMultimap.Builder<EntityId, PersonId> result = ImmutableSetMultimap.builder();
        for (final Map.Entry<EntityId, EntityMemberWithPerson> entry : getInheritedMembersWithPerson(role, entityIds).entries()) {
            result.put(entry.getKey(), entry.getValue().getPersonId());
        }
        return result.build();
    }

    @Override
    public ImmutableListMultimap<PersonId, EntityMemberWithPerson> getEntityAndInheritedMembersByEntityId(final EntityId entityId) {
        final ImmutableListMultimap.Builder<PersonId, EntityMemberWithPerson> result = ImmutableListMultimap.builder();
        for (final EntityMemberWithPerson member : getEntityMembersByEntityId(entityId)) {
            result.put(member.getPersonId(), member);
        }
        // Each kind of inheritance is queried separately, and the result is a list multimap. A
        // person can appear several times: once as a direct member and once for each kind through
        // which they inherit.
        for (final InheritsRole role : InheritsRole.values()) {
            for (final EntityMemberWithPerson member : getInheritedMembersWithPerson(role, ImmutableSet.of(entityId)).get(entityId)) {
                result.put(member.getPersonId(), member);
            }
        }
        return result.build();
    }

    @Override
    public ListAndCount<EntityMemberWithPerson> getInheritPersons(final EntityId entityId, final InheritsRole role,
            @Nullable final String filter, final boolean activeOnly, final AuthorizationCheckContextWithUserId authorizationContext,
            final int offset, final int limit) {
        // The read right is checked before any members are loaded.
        authorizationContext.check(entityId, StaticEntityAction.ENTITY_READ_DETAILS);
        final ImmutableList<EntityMemberWithPerson> persons = FluentIterable
                .from(getInheritedMembersWithPerson(role, ImmutableSet.of(entityId)).get(entityId))
                .filter(member -> !activeOnly || member.isActive())
                .filter(EntityMemberUtil.matchSearchQuery(filter))
                .toSortedList(BY_NAME);
        // The whole filtered, name-sorted list is handed to ListAndCount together with the offset
        // and limit.
        return new ListAndCount<>(persons, offset, limit);
    }

    @Override
    public ImmutableSetMultimap<PersonId, EntityId> getEntityIdsByPersonIdAndMemberRoles(final Set<PersonId> personIds,
            final Set<EntityMemberRole> roles) {
        final ImmutableSetMultimap.Builder<PersonId, EntityId> result = ImmutableSetMultimap.builder();
        // A member is kept when it holds at least one of the given roles.
        for (final EntityMemberWithEntityType member : getEntityMembersByPersonIds(personIds).values()) {
            if (EntityMemberRoles.hasAnyRoleOf(member.getRoles(), roles)) {
                result.put(member.getPersonId(), member.getEntityId());
            }
        }
        return result.build();
    }

    @Override
    public ImmutableSetMultimap<EntityId, PersonId> getEntityMembersByEntityTypesAndPersonIdsAndRoles(final Set<EntityType> entityTypes,
            final Set<PersonId> personIds, final Set<EntityMemberRole> roles) {
        final ImmutableSetMultimap.Builder<EntityId, PersonId> result = ImmutableSetMultimap.builder();
        for (final EntityMemberWithEntityType member : getEntityMembersByPersonIds(personIds).values()) {
            // A membership must match both an entity type and at least one role.
            if (entityTypes.contains(member.getEntityType()) && EntityMemberRoles.hasAnyRoleOf(member.getRoles(), roles)) {
                result.put(member.getEntityId(), member.getPersonId());
            }
        }
        return result.build();
    }

    @Override
    public ImmutableSetMultimap<EntityId, EntityMemberRole> getMemberRolesByPersonIdAndEntityTypes(final PersonId personId,
            final Set<EntityType> entityTypes, final AuthorizationCheckContextWithUserId authorizationContext) {
        final ImmutableList<EntityMemberWithEntityType> memberships = FluentIterable.from(getEntityMembershipsByPersonId(personId))
                .filter(member -> entityTypes.contains(member.getEntityType())).toList();
        // All entity ids are checked in one call. The roles of entities the caller may not read in
        // detail are left out.
        final ImmutableSet<EntityId> visible = authorizationContext.filterAllowedIds(
                FluentIterable.from(memberships).transform(EntityMember::getEntityId).toSet(), StaticEntityAction.ENTITY_READ_DETAILS);
        final ImmutableSetMultimap.Builder<EntityId, EntityMemberRole> result = ImmutableSetMultimap.builder();
        for (final EntityMemberWithEntityType member : memberships) {
            if (visible.contains(member.getEntityId())) {
                result.putAll(member.getEntityId(), member.getRoles());
            }
        }
        return result.build();
    }

    @Override
    public ImmutableSetMultimap<PersonId, PersonId> getMembersOfSameEntityOfPersons(final Set<PersonId> personIds) {
        // Only entities where the person has member rights count. For example, P1 and P2 with
        // member rights in E give P1→P2 and P2→P1.
        final ImmutableSetMultimap<PersonId, EntityId> entities =
                getEntityIdsByPersonIdAndMemberRoles(personIds, EntityMemberRoles.HAS_MEMBER_RIGHTS);
        final ImmutableListMultimap<EntityId, EntityMemberWithPerson> members =
                getEntityMembersByEntityIds(ImmutableSet.copyOf(entities.values()));
        final ImmutableSetMultimap.Builder<PersonId, PersonId> result = ImmutableSetMultimap.builder();
        for (final Map.Entry<PersonId, EntityId> entry : entities.entries()) {
            for (final EntityMemberWithPerson other : members.get(entry.getValue())) {
                // A person is never listed as their own co-member, and the other person must also
                // have member rights.
                if (!other.getPersonId().equals(entry.getKey()) && EntityMemberUtil.hasMemberRights(other)) {
                    result.put(entry.getKey(), other.getPersonId());
                }
            }
        }
        return result.build();
    }

    @Override
    public boolean isMemberOfSameEntity(final PersonId personId, final PersonId otherPersonId) {
        final ImmutableSetMultimap<PersonId, EntityId> entities =
                getEntityIdsByPersonIdAndMemberRoles(ImmutableSet.of(personId, otherPersonId), EntityMemberRoles.HAS_MEMBER_RIGHTS);
        // For the same person passed twice, the set keeps one id, so the result is true as soon as
        // that person has member rights anywhere.
        return !Sets.intersection(entities.get(personId), entities.get(otherPersonId)).isEmpty();
    }

    @Override
    public void updateMemberRoles(final EntityId entityId, final Set<PersonId> personIds, final Set<EntityMemberRole> rolesToRemove,
            final Set<EntityMemberRole> rolesToAdd, final ServerEventCollector eventCollector, final MemberChangeOptions options,
            final EntityMemberChangedCallback callback) {
        // No persons means no reads, writes or events.
        if (personIds.isEmpty()) {
            return;
        }
        final ImmutableMap<PersonId, EntityMemberWithPerson> current = getEntityMembersMappedByEntityId(entityId);
        final Map<PersonId, ImmutableSet<EntityMemberRole>> oldRoles = Maps.newLinkedHashMap();
        final Map<PersonId, ImmutableSet<EntityMemberRole>> newRoles = Maps.newLinkedHashMap();
        for (final PersonId personId : personIds) {
            final EntityMemberWithPerson member = current.get(personId);
            final ImmutableSet<EntityMemberRole> before = member != null ? member.getRoles() : ImmutableSet.<EntityMemberRole>of();
            // The new set is (before − remove) ∪ add. For example, before {ADMIN}, remove {ADMIN}
            // and add {CO_ADMIN} give {CO_ADMIN}. Persons whose set doesn't change are left out,
            // so they get no write and no event.
            final ImmutableSet<EntityMemberRole> after =
                    Sets.union(Sets.difference(before, rolesToRemove), rolesToAdd).immutableCopy();
            if (!before.equals(after)) {
                oldRoles.put(personId, before);
                newRoles.put(personId, after);
            }
        }
        // There is only one admin: a former admin becomes co-admin when another person becomes admin.
        if (rolesToAdd.contains(EntityMemberRole.ADMIN) && options.isMakeOldAdminCoAdmin()) {
            for (final EntityMemberWithPerson member : current.values()) {
                // Only admins outside the changed persons are demoted; the main loop already
                // handles persons in personIds. Their other roles stay.
                if (!personIds.contains(member.getPersonId()) && member.getRoles().contains(EntityMemberRole.ADMIN)) {
                    oldRoles.put(member.getPersonId(), member.getRoles());
                    newRoles.put(member.getPersonId(), Sets.union(
                            Sets.difference(member.getRoles(), ImmutableSet.of(EntityMemberRole.ADMIN)),
                            ImmutableSet.of(EntityMemberRole.CO_ADMIN)).immutableCopy());
                }
            }
        }
        // If no set changed, the method returns before any write, event, handler or callback.
        if (newRoles.isEmpty()) {
            return;
        }
        for (final Map.Entry<PersonId, ImmutableSet<EntityMemberRole>> entry : newRoles.entrySet()) {
            // Each person gets their own role set, so the writes are made one person at a time.
            _dataService.persistMemberRoles(ImmutableSet.of(entityId), ImmutableSet.of(entry.getKey()), entry.getValue());
        }
        // A person whose set is empty adds no entries. A removed member therefore appears only in
        // the old multimap.
        final ImmutableSetMultimap<PersonId, EntityMemberRole> oldMultimap = toMultimap(oldRoles);
        final ImmutableSetMultimap<PersonId, EntityMemberRole> newMultimap = toMultimap(newRoles);

        eventCollector.add(new EntityMembershipChangedEvent(entityId, oldMultimap, newMultimap, options.isBulk()));
        eventCollector.add(new EntityMemberRolesChangedEvent(entityId));
        for (final Map.Entry<PersonId, ImmutableSet<EntityMemberRole>> entry : newRoles.entrySet()) {
            final PersonId personId = entry.getKey();
            final ImmutableSet<EntityMemberRole> before = oldRoles.get(personId);
            final ImmutableSet<EntityMemberRole> after = entry.getValue();
            // A new-membership event is raised only when a person gains member rights, not when
            // they already had them.
            if (!EntityMemberRoles.hasAnyRoleOf(before, EntityMemberRoles.HAS_MEMBER_RIGHTS)
                    && EntityMemberRoles.hasAnyRoleOf(after, EntityMemberRoles.HAS_MEMBER_RIGHTS)) {
                eventCollector.add(new NewMembershipEvent(entityId, personId, options));
            }
            // The admin event compares only the admin and co-admin parts. Moving from ADMIN to
            // CO_ADMIN raises it, and a change in other roles does not.
            if (!Sets.intersection(before, EntityMemberRoles.ADMIN_OR_COADMIN).equals(
                    Sets.intersection(after, EntityMemberRoles.ADMIN_OR_COADMIN))) {
                eventCollector.add(new EntityAdminChangedEvent(entityId, personId, before, after));
            }
            for (final EntityMembershipUpdateHandler handler : _membershipUpdateHandlers) {
                // An empty new set means the person has left the entity, so handlers get a delete
                // instead of a change.
                if (after.isEmpty()) {
                    handler.onEntityMemberDelete(entityId, personId);
                } else {
                    handler.onEntityMembershipChange(entityId, personId, after);
                }
            }
        }
        // The callback runs last, after every event has been collected and every handler has been
        // notified.
        callback.onMembersChanged(entityId, oldMultimap, newMultimap, eventCollector);
    }

    @Nonnull
    private static ImmutableSetMultimap<PersonId, EntityMemberRole> toMultimap(final Map<PersonId, ImmutableSet<EntityMemberRole>> roles) {
        final ImmutableSetMultimap.Builder<PersonId, EntityMemberRole> result = ImmutableSetMultimap.builder();
        for (final Map.Entry<PersonId, ImmutableSet<EntityMemberRole>> entry : roles.entrySet()) {
            result.putAll(entry.getKey(), entry.getValue());
        }
        return result.build();
    }
}
