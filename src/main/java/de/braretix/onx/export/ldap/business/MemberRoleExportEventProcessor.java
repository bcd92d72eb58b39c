/*
 * Turns an entity membership change into single role updates by comparing the event's old and new
 * person-to-role multimaps: a pair found only in the old roles is published as REMOVE, a pair
 * found only in the new roles as ADD, and a pair found in both is not published.
 */
package de.braretix.onx.export.ldap.business;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.events.EntityMembershipChangedEvent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.export.ldap.model.MemberRoleUpdateAction;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Publishes every member role a person got ({@link MemberRoleUpdateAction#ADD}) or lost
 * ({@link MemberRoleUpdateAction#REMOVE}) in an entity.
 */
@ParametersAreNonnullByDefault
public class MemberRoleExportEventProcessor implements ServerEventHandler {

    private final MemberRoleExportUpdateProducer _producer;

    public MemberRoleExportEventProcessor(final MemberRoleExportUpdateProducer producer) {
        _producer = producer;
    }

    /**
     * With AllowConcurrentEvents the Guava EventBus may call this from several threads at once;
     * the method keeps no state between calls apart from the producer.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onEntityMembershipChanged(final EntityMembershipChangedEvent event) {
        final EntityId entityId = event.getEntityId();
        final ImmutableSetMultimap<PersonId, EntityMemberRole> oldRoles = event.getOldRoles();
        final ImmutableSetMultimap<PersonId, EntityMemberRole> newRoles = event.getNewRoles();
        // Removals are published before additions. Old {17 MEMBER, 17 ADMIN} and new {17 MEMBER,
        // 18 MEMBER} publish REMOVE 17 ADMIN, then ADD 18 MEMBER.
        for (final Map.Entry<PersonId, EntityMemberRole> entry : oldRoles.entries()) {
            if (!newRoles.containsEntry(entry.getKey(), entry.getValue())) {
                _producer.publish(entry.getKey(), entityId, entry.getValue(), MemberRoleUpdateAction.REMOVE);
            }
        }
        // Both sides are SetMultimaps, so a person-role pair appears at most once per side and is
        // published at most once.
        for (final Map.Entry<PersonId, EntityMemberRole> entry : newRoles.entries()) {
            if (!oldRoles.containsEntry(entry.getKey(), entry.getValue())) {
                _producer.publish(entry.getKey(), entityId, entry.getValue(), MemberRoleUpdateAction.ADD);
            }
        }
    }
}
