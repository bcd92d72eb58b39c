/*
 * Publishes the roles that persons hold on entities to a Kafka producer, as role names. The three
 * publishAll methods walk every membership, assignment or reviewer assignment, publish each role
 * and return a count. The event handler publishes and withdraws only the difference when a
 * membership changes. Both paths map member roles to names through the same roleNames helpers.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.authorization.business.Roles;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityMemberReadDataService;
import de.braretix.onx.container.business.EntityRolePublisher;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.events.EntityMembershipChangedEvent;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.person.business.JustRolesKafkaProducer;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link EntityRolePublisher}. A member role is published as every static role
 * it gives ({@link Roles#STATIC_ROLE_MAPPING}), a dynamic member role under its own name; changes of
 * memberships are published as they happen.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityRolePublisherImpl implements EntityRolePublisher, ServerEventHandler {

    @Autowired
    private JustRolesKafkaProducer _producer;

    @Autowired
    private EntityMemberReadDataService _entityMemberReadDataService;

    @Autowired
    private EntityDAO _entityDAO;

    @Autowired
    @Lazy
    private EntityVersionService _entityVersionService;

    /**
     * The names of the roles on the entity that a member role gives.
     */
    @Nonnull
    private static ImmutableSet<String> roleNames(final EntityMemberRole role) {
        final ImmutableSet.Builder<String> result = ImmutableSet.builder();
        // A dynamic role yields exactly its own name. A static role yields the names of the static
        // roles that the inverted mapping lists for it, which may be more than one.
        if (role.isDynamic()) {
            result.add(role.getName());
        } else {
            Roles.STATIC_ROLE_MAPPING.inverse().get(role).forEach(staticRole -> result.add(staticRole.getName()));
        }
        return result.build();
    }

    @Nonnull
    private static ImmutableSet<String> roleNames(final Set<EntityMemberRole> roles) {
        // Returns the union of the names of all given roles, so a name given by two roles appears
        // once and is published once.
        final ImmutableSet.Builder<String> result = ImmutableSet.builder();
        for (final EntityMemberRole role : roles) {
            result.addAll(roleNames(role));
        }
        return result.build();
    }

    @Override
    public int publishAllMemberRoles() {
        // The lambda can't change a local int, so the counter is an AtomicInteger. It counts one
        // per published name per member; for example, a member whose roles give three names adds
        // 3.
        final AtomicInteger published = new AtomicInteger();
        _entityMemberReadDataService.forAllEntityMembers((EntityMember member) -> {
            for (final String role : roleNames(member.getRoles())) {
                _producer.publishRole(member.getPersonId(), role, member.getEntityId());
                published.incrementAndGet();
            }
        });
        return published.get();
    }

    @Override
    public int publishAllEntityAssignees() {
        final String role = StaticPredefinedRole.ENTITY_ASSIGNEE.getName();
        // The returned count is whatever forAllAssignedEntities reports, and every assignment is
        // published under the single role name ENTITY_ASSIGNEE.
        return _entityDAO.forAllAssignedEntities((entityId, personId) -> _producer.publishRole(personId, role, entityId));
    }

    @Override
    public int publishAllEntityReviewers() {
        final String role = StaticPredefinedRole.ENTITY_VERSION_REVIEWER.getName();
        return _entityVersionService.forAllReviewers((entityId, personId) -> _producer.publishRole(personId, role, entityId));
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onEntityMembershipChanged(final EntityMembershipChangedEvent event) {
        final EntityId entityId = event.getEntityId();
        // The union visits persons found only in the old roles or only in the new roles, as well
        // as those in both.
        for (final PersonId personId : Sets.union(event.getOldRoles().keySet(), event.getNewRoles().keySet())) {
            final ImmutableSet<String> oldRoles = roleNames(event.getOldRoles().get(personId));
            final ImmutableSet<String> newRoles = roleNames(event.getNewRoles().get(personId));
            // Only the difference is sent: old names {a, b} and new names {b, c} publish c and
            // withdraw a, while b is left alone.
            for (final String role : Sets.difference(newRoles, oldRoles)) {
                _producer.publishRole(personId, role, entityId);
            }
            for (final String role : Sets.difference(oldRoles, newRoles)) {
                _producer.withdrawRole(personId, role, entityId);
            }
        }
    }
}
