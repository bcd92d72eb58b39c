/*
 * Records that an entity was attached to new parents, keeping the parent ids as an immutable set
 * next to the entity's name and type from EntityActivityWorkstreamMessage. Both the constructor
 * and the setter copy the given set, and accept dispatches to the visitor's plain visit overload.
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

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An entity got new parents.
 */
public class EntityParentsChanged extends EntityActivityWorkstreamMessage {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty so getNewParents returns a set, not null, after the infrastructure and
     * stored-form constructors until setNewParents is called.
     */
    private ImmutableSet<EntityId> _newParents = ImmutableSet.of();

    /**
     * Infrastructure constructor.
     */
    protected EntityParentsChanged() {
    }

    public EntityParentsChanged(@Nonnull final PersonId authorId, @Nonnull final EntityId entityId,
            @Nullable final String entityName, @Nullable final EntityType entityType,
            @Nonnull final Set<EntityId> newParents) {
        super(WorkstreamMessageType.ENTITY_PARENTS_CHANGED, authorId, entityId, entityName, entityType);
        // ImmutableSet.copyOf snapshots the caller's set, so later changes to it do not show here;
        // a null element raises NullPointerException.
        _newParents = ImmutableSet.copyOf(newParents);
    }

    /**
     * @return the parents the entity got
     */
    @Nonnull
    public ImmutableSet<EntityId> getNewParents() {
        return _newParents;
    }

    public void setNewParents(@Nonnull final Set<EntityId> newParents) {
        _newParents = ImmutableSet.copyOf(newParents);
    }

    /**
     * Creates the message from its stored form; the data not stored with the message is set by the
     * handler of the message type.
     */
    public EntityParentsChanged(@Nonnull final DBWorkstreamMessage message, @Nullable final PersonTeaserModel author,
            @Nullable final ImmutableSet<Action> may) {
        super(message, author, may);
    }

    @Override
    public <T> T accept(@Nonnull final MessageVisitor<T> visitor) {
        // Goes to visit, the one visitor method without a type name in it.
        return visitor.visit(this);
    }
}
