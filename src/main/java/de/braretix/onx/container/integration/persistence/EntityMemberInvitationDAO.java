package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberInternalInvitation;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The invitations of persons to entities (who invited, with which message): one per entity and
 * invited person.
 */
public interface EntityMemberInvitationDAO {

    /**
     * The invitations of the person to entities of the types, newest first.
     */
    @Nonnull
    ImmutableList<EntityMemberInternalInvitation> getInvitationsForPerson(@Nonnull PersonId personId, @Nonnull Set<EntityType> entityTypes);

    /**
     * The invitation of the person to the entity, or null if there is none. There is at most one
     * per entity and person, because persistInvitation replaces an earlier one.
     */
    @CheckForNull
    EntityMemberInternalInvitation getInvitation(@Nonnull EntityId entityId, @Nonnull PersonId personId);

    /**
     * Stores the invitation, replacing an earlier one of the person to the entity.
     */
    void persistInvitation(@Nonnull EntityId entityId, @Nonnull PersonId personId, @Nonnull PersonId inviterId,
            @Nullable String invitationMessage);
}
