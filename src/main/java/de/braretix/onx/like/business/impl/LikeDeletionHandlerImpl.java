/*
 * Reacts to a cascade delete by removing all likes and subscriptions of each deleted parent item
 * through the write data service, which also drops that item's cached subscriber count.
 */
package de.braretix.onx.like.business.impl;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.business.LikeDeletionHandler;
import de.braretix.onx.like.business.LikeWriteDataService;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link LikeDeletionHandler}: every deleted item loses its likes and
 * subscriptions.
 */
@Service
public class LikeDeletionHandlerImpl implements LikeDeletionHandler {

    @Autowired
    private LikeWriteDataService _likeWriteDataService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        // Makes one call per id; the deletion context is not read, and an empty set does nothing.
        for (final ItemId id : parentIds) {
            _likeWriteDataService.deleteAllForItem(id);
        }
    }
}
