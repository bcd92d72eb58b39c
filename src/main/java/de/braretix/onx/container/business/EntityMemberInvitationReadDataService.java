package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberInternalInvitation;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Reads the stored invitations of persons to entities.
 */
public interface EntityMemberInvitationReadDataService {

    /**
     * @return the invitations of the person to entities of the types
     */
    @Nonnull
    ImmutableList<EntityMemberInternalInvitation> getInvitationsForUser(@Nonnull PersonId personId, @Nonnull Set<EntityType> entityTypes);

    /**
     * @return the invitation of the person to the entity, or null
     */
    @CheckForNull
    EntityMemberInternalInvitation getInternalInvitationByMemberId(@Nonnull EntityId entityId, @Nonnull PersonId personId);
}
