/*
 * Bundles one inviter, the invited persons, the target entity and the inviter's message into a
 * single event for a whole batch of invitations. The constructor accepts any Set and freezes it
 * into an ImmutableSet, so the fields and getters expose only values fixed at construction.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when persons were invited to an entity.
 */
@ParametersAreNonnullByDefault
public class NewEntityMembershipInternalInvitationsEvent implements ServerEvent {

    private final PersonId _inviterId;
    private final ImmutableSet<PersonId> _invitedPersons;
    private final EntityId _entityId;
    private final String _invitationMessage;

    public NewEntityMembershipInternalInvitationsEvent(final PersonId inviterId, final Set<PersonId> invitedPersons, final EntityId entityId, final String invitationMessage) {
        _inviterId = inviterId;
        // Copying decouples the event from the caller's set, so later additions or removals there
        // do not show up here. Guava's copyOf throws NullPointerException if the set holds a null,
        // and it keeps the source's iteration order, so a LinkedHashSet [p2, p1] stays [p2, p1].
        _invitedPersons = ImmutableSet.copyOf(invitedPersons);
        _entityId = entityId;
        _invitationMessage = invitationMessage;
    }

    @Nonnull
    public PersonId getInviterId() {
        return _inviterId;
    }

    @Nonnull
    public ImmutableSet<PersonId> getInvitedPersons() {
        return _invitedPersons;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    /**
     * @return the message of the inviter, may be empty
     */
    @Nonnull
    public String getInvitationMessage() {
        return _invitationMessage;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("inviterId", _inviterId)
            .add("invitedPersons", _invitedPersons)
            .add("entityId", _entityId)
            .add("invitationMessage", _invitationMessage)
            .toString();
    }
}
