/*
 * Identifies a comment by a long value inherited from GlobalId and marks it with the COMMENT item
 * type.
 */
package de.braretix.onx.comments.shared.model;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

/**
 * The id of a comment.
 */
public class CommentId extends GlobalId {

    private static final long serialVersionUID = 1L;

    /**
     * Infrastructure constructor.
     */
    @Deprecated
    public CommentId() {
    }

    public CommentId(final long id) {
        super(id);
    }

    @Override
    public ItemType getType() {
        // The item type tells comment ids apart from other global ids.
        return ItemType.COMMENT;
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        // Double dispatch to the visitor's overload for CommentId.
        return v.visit(this);
    }

}
