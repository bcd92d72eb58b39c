package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;

import javax.annotation.Nonnull;

/**
 * Told by the member services when the roles of a person in an entity change.
 */
public interface EntityMembershipUpdateHandler {

    /**
     * The person is no longer in the entity.
     */
    void onEntityMemberDelete(@Nonnull EntityId entityId, @Nonnull PersonId personId);

    /**
     * The person has the new roles in the entity (empty: no roles left).
     */
    void onEntityMembershipChange(@Nonnull EntityId entityId, @Nonnull PersonId personId,
            @Nonnull ImmutableSet<EntityMemberRole> newRoles);
}
