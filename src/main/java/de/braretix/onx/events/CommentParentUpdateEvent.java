package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A comment below the item was created, changed or deleted.
 */
@ParametersAreNonnullByDefault
public class CommentParentUpdateEvent extends UpdateEvent<GlobalId> {

    public CommentParentUpdateEvent(final GlobalId itemId) {
        super(itemId);
    }

    @Override
    public <R> R accept(final UpdateEventVisitor<R> visitor) {
        // The id is the parent of the changed comment, not the comment itself.
        return visitor.visitCommentParentUpdate(this);
    }
}
