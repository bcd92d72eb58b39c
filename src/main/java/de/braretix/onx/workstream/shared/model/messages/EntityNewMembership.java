package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A person became a member of an entity.
 */
public class EntityNewMembership extends EntityActivityWorkstreamMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    protected EntityNewMembership() {
    }

    /**
     * Name and type may be null. Their getters then return null until the setters are used.
     */
    public EntityNewMembership(@Nonnull final PersonId memberId, @Nonnull final EntityId entityId,
            @Nullable final String entityName, @Nullable final EntityType entityType) {
        // The new member is stored as the author of the message, and the entity becomes its
        // origin.
        super(WorkstreamMessageType.ENTITY_NEW_MEMBERSHIP, memberId, entityId, entityName, entityType);
    }

    /**
     * Creates the message from its stored form; the data not stored with the message is set by the
     * handler of the message type.
     */
    public EntityNewMembership(@Nonnull final DBWorkstreamMessage message, @Nullable final PersonTeaserModel author,
            @Nullable final ImmutableSet<Action> may) {
        super(message, author, may);
    }

    @Override
    public <T> T accept(@Nonnull final MessageVisitor<T> visitor) {
        return visitor.visitEntityNewMembership(this);
    }
}
