/*
 * Reads and stores invitations of persons to entities through the "EntityMemberInvitation"
 * namespace. Storing first removes any earlier invitation of the same person to the same entity,
 * so persisting twice leaves only the second invitation.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.integration.persistence.EntityMemberInvitationDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberInternalInvitation;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.ArrayList;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * iBATIS implementation of {@link EntityMemberInvitationDAO} (namespace "EntityMemberInvitation").
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisEntityMemberInvitationDAO implements EntityMemberInvitationDAO {

    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisEntityMemberInvitationDAO(final StatementBuilderFactory statementBuilderFactory) {
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("EntityMemberInvitation");
    }

    @Override
    public ImmutableList<EntityMemberInternalInvitation> getInvitationsForPerson(final PersonId personId, final Set<EntityType> entityTypes) {
        // No entity type to match means no invitation, so an empty list is returned without
        // querying.
        if (entityTypes.isEmpty()) {
            return ImmutableList.of();
        }
        return _statementBuilder.select("getInvitationsForPerson")
                .param("personId", personId, "entityTypes", new ArrayList<>(entityTypes)).asList();
    }

    @Override
    public EntityMemberInternalInvitation getInvitation(final EntityId entityId, final PersonId personId) {
        return _statementBuilder.select("getInvitation").param("entityId", entityId, "personId", personId).asObject();
    }

    @Override
    public void persistInvitation(final EntityId entityId, final PersonId personId, final PersonId inviterId,
            @Nullable final String invitationMessage) {
        // The delete runs first so that a repeated invitation replaces the earlier one, with the
        // new inviter and message, instead of adding a second row for the pair.
        _statementBuilder.delete("deleteInvitation").param("entityId", entityId, "personId", personId);
        // The message may be null and is passed under the key "inviteMessage", not under the
        // parameter's own name.
        _statementBuilder.insert("insertInvitation").param("entityId", entityId, "personId", personId, "inviterId", inviterId,
                "inviteMessage", invitationMessage);
    }
}
