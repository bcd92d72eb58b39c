package de.braretix.onx.container.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Writes the invitations of persons to entities.
 */
public interface EntityMemberInvitationWriteDataService {

    /**
     * Stores (or replaces) the invitation of the person to the entity.
     */
    void persistInternalInvitation(@Nonnull EntityId entityId, @Nonnull PersonId personId, @Nonnull PersonId inviterId,
            @Nullable String invitationMessage);
}
