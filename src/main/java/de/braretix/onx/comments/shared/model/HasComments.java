package de.braretix.onx.comments.shared.model;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;

/**
 * Something that has comments, e.g. an image or a posting.
 */
public interface HasComments {

    /**
     * @return the id of the item the comments belong to
     */
    @Nonnull
    ItemId getCommentParentId();

    /**
     * @return whether the current user may write comments
     */
    boolean mayComment();
}
