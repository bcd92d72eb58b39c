/*
 * Reads and stores internal membership invitations. It serves both the read and the write
 * interface and passes each call straight to the invitation DAO, with no caching or checks. Reads
 * can be by invited person, limited to the given entity types, or by entity and person. The write
 * stores the inviter and an optional message.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityMemberInvitationReadDataService;
import de.braretix.onx.container.business.EntityMemberInvitationWriteDataService;
import de.braretix.onx.container.integration.persistence.EntityMemberInvitationDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberInternalInvitation;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The invitations over the {@link EntityMemberInvitationDAO}.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityMemberInvitationDataServiceImpl implements EntityMemberInvitationReadDataService, EntityMemberInvitationWriteDataService {

    @Autowired
    private EntityMemberInvitationDAO _invitationDAO;

    @Override
    public ImmutableList<EntityMemberInternalInvitation> getInvitationsForUser(final PersonId personId, final Set<EntityType> entityTypes) {
        // The DAO limits the invitations to the given entity types; this method adds no filtering
        // of its own.
        return _invitationDAO.getInvitationsForPerson(personId, entityTypes);
    }

    @Override
    public EntityMemberInternalInvitation getInternalInvitationByMemberId(final EntityId entityId, final PersonId personId) {
        // Returns whatever the DAO gives for this entity and person pair, with nothing added or
        // changed.
        return _invitationDAO.getInvitation(entityId, personId);
    }

    @Override
    public void persistInternalInvitation(final EntityId entityId, final PersonId personId, final PersonId inviterId,
            @Nullable final String invitationMessage) {
        // The message may be null and is passed on unchanged.
        _invitationDAO.persistInvitation(entityId, personId, inviterId, invitationMessage);
    }
}
