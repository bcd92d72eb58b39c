package de.braretix.onx.comments.business;

import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.server.model.CommentItem;
import de.braretix.onx.container.business.ItemHandler;

/**
 * Provides the comments as items.
 */
public interface CommentsItemHandler extends ItemHandler<CommentId, CommentItem> {
}
