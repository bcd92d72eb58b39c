package de.braretix.onx.like.business;

import de.braretix.onx.common.deletion.DeletionHandler;

/**
 * Deletes the likes and subscriptions of deleted items.
 */
public interface LikeDeletionHandler extends DeletionHandler {
}
