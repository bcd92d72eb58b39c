package de.braretix.onx.comments.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes the comments of deleted items.
 */
public interface CommentsDeletionHandler extends DeletionHandler {
}
