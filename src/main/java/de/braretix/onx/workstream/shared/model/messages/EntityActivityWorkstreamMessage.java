/*
 * Base of activity messages whose origin is an entity, with that entity's name and type carried
 * alongside. The constructor for a new message passes the entity id up as the origin, and
 * ActivityWorkstreamMessage stamps it with the current date. The constructor from the stored form
 * leaves name and type null until the setters fill them. getOriginId narrows the origin back to
 * EntityId for callers.
 */
package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An activity message about an entity, which is also the origin of the message.
 */
public abstract class EntityActivityWorkstreamMessage extends ActivityWorkstreamMessage {

    private static final long serialVersionUID = 1L;

    private String _entityName;

    private EntityType _entityType;

    /**
     * Infrastructure constructor.
     */
    protected EntityActivityWorkstreamMessage() {
    }

    /**
     * Name and type may be null; EntityCreated passes null for both.
     */
    protected EntityActivityWorkstreamMessage(@Nonnull final WorkstreamMessageType type, @Nonnull final PersonId authorId,
            @Nonnull final EntityId entityId, @Nullable final String entityName, @Nullable final EntityType entityType) {
        super(type, authorId, entityId);
        _entityName = entityName;
        _entityType = entityType;
    }

    protected EntityActivityWorkstreamMessage(@Nonnull final DBWorkstreamMessage message,
            @Nullable final PersonTeaserModel author, @Nullable final ImmutableSet<Action> may) {
        super(message, author, may);
    }

    @Override
    @Nonnull
    public EntityId getOriginId() {
        // The cast succeeds for messages built by the constructor above, which only accepts an
        // EntityId; for a stored message it depends on the stored origin, and any other ItemId
        // kind raises ClassCastException.
        return (EntityId) super.getOriginId();
    }

    @CheckForNull
    public String getEntityName() {
        return _entityName;
    }

    public void setEntityName(@Nullable final String entityName) {
        _entityName = entityName;
    }

    @CheckForNull
    public EntityType getEntityType() {
        return _entityType;
    }

    public void setEntityType(@Nullable final EntityType entityType) {
        _entityType = entityType;
    }
}
