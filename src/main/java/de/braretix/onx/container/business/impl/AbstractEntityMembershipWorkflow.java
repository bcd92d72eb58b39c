package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityMemberChangedCallback;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.MemberChangeOptions;

import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the workflow services: role changes run in a transaction through the
 * {@link EntityMemberService}, and their events are posted after the commit.
 */
abstract class AbstractEntityMembershipWorkflow {

    @Autowired
    private EntityMemberService _entityMemberService;

    @Autowired
    private TransactionHelper _transactionHelper;

    @Autowired
    private JCEventBus _eventBus;

    @Nonnull
    protected EntityMemberService getEntityMemberService() {
        return _entityMemberService;
    }

    /**
     * Runs the changes in one transaction and posts the collected events after the commit.
     */
    protected void inTransaction(@Nonnull final Consumer<ServerEventCollector> changes) {
        // Events are only collected inside the transaction; if it throws, fireEvents is never
        // reached and nothing is posted.
        final CollectingServerEventCollector events = new CollectingServerEventCollector();
        _transactionHelper.doInTransactionWithoutResult(status -> changes.accept(events));
        // Fired after doInTransactionWithoutResult returns, so listeners run outside the
        // transaction.
        events.fireEvents(_eventBus);
    }

    /**
     * Changes the roles of the persons in the entity.
     */
    protected void changeRoles(@Nonnull final EntityId entityId, @Nonnull final Set<PersonId> personIds,
            @Nonnull final Set<EntityMemberRole> rolesToRemove, @Nonnull final Set<EntityMemberRole> rolesToAdd,
            @Nonnull final ServerEventCollector events, @Nonnull final MemberChangeOptions options,
            @Nonnull final EntityMemberChangedCallback callback) {
        // Events go into the given collector; pass the one from inTransaction so they are posted
        // after the commit.
        _entityMemberService.updateMemberRoles(entityId, personIds, rolesToRemove, rolesToAdd, events, options, callback);
    }

    /**
     * The roles the person holds in the entity (empty for none).
     */
    @Nonnull
    protected ImmutableSet<EntityMemberRole> getRoles(@Nonnull final EntityId entityId, @Nonnull final PersonId personId) {
        final EntityMemberWithEntityType member = _entityMemberService.getMemberByPersonIdAndEntityId(personId, entityId);
        // The member lookup may return null; that case maps to an empty set rather than passing
        // null on.
        return member != null ? member.getRoles() : ImmutableSet.<EntityMemberRole>of();
    }

    /**
     * The roles without the given one.
     */
    @Nonnull
    protected static ImmutableSet<EntityMemberRole> allBut(@Nonnull final Set<EntityMemberRole> roles, @Nonnull final EntityMemberRole keep) {
        // Removes keep from roles. Example: roles {A, B, C} with keep B gives {A, C}; if keep is
        // absent, the roles come back unchanged.
        return Sets.difference(roles, ImmutableSet.of(keep)).immutableCopy();
    }
}
