package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A new entity was created.
 */
public class EntityCreated extends EntityActivityWorkstreamMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    protected EntityCreated() {
    }

    /**
     * The creator is the author, and the new entity is also the origin of the message.
     */
    public EntityCreated(@Nonnull final PersonId authorId, @Nonnull final EntityId entityId) {
        // Name and type are passed as null, so their getters return null unless the setters are
        // called afterwards.
        super(WorkstreamMessageType.ENTITY_CREATED, authorId, entityId, null, null);
    }

    /**
     * Creates the message from its stored form; the data not stored with the message is set by the
     * handler of the message type.
     */
    public EntityCreated(@Nonnull final DBWorkstreamMessage message, @Nullable final PersonTeaserModel author,
            @Nullable final ImmutableSet<Action> may) {
        super(message, author, may);
    }

    @Override
    public <T> T accept(@Nonnull final MessageVisitor<T> visitor) {
        return visitor.visitEntityCreated(this);
    }
}
