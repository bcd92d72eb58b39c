/*
 * Declares the invitation operations on entities: rejecting an invitation, reading the invitations
 * addressed to the calling user, and inviting a set of persons with a message and selected
 * component types.
 */
package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInvitationBadge;
import de.braretix.onx.container.shared.model.EntityMemberInternalInvitation;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.InvitationResultKey;

import java.util.Set;

/**
 * Invitations and recommendations of persons to entities.
 */
public interface EntityInvitationWorkflowService {

    void rejectInvitation(EntityId entityId, AuthorizationCheckContextWithUserId authCtx);

    /**
     * Keyed by entity id, so the result holds at most one invitation per entity for the user.
     */
    ImmutableMap<EntityId, EntityMemberInternalInvitation> getInvitationsForUser( AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * The result is a multiset of result keys; the count of each key tells how often that outcome
     * occurred among the invited persons.
     */
    ImmutableMultiset<InvitationResultKey> invitePersons( AuthorizationCheckContextWithUserId authCtx, Set<PersonId> invitedPersonIds, EntityId entityId, String inviteMessage, Set<? extends ComponentType> selectedComponentTypes);

    /**
     * Overload restricted to the given entity types, grouping the badges per type with a list for
     * each type.
     */
    ImmutableListMultimap<EntityType, EntityInvitationBadge> getInvitationsForUser(ImmutableSet<EntityType> entityTypes, AuthorizationCheckContextWithUserId authorizationContext);
}
