/*
 * Defers publishing of cascade-deleted item ids: a snapshot of the ids is taken, and a callback
 * that publishes them is attached to the deletion context, which decides when it runs.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.business.ItemDeletionExportHandler;
import de.braretix.onx.container.business.ItemPublishService;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link ItemDeletionExportHandler}: every item deleted in the cascade is removed
 * from the items topic after the commit.
 */
@Service
@ParametersAreNonnullByDefault
public class ItemDeletionExportHandlerImpl implements ItemDeletionExportHandler {

    @Autowired
    private ItemPublishService _itemPublishService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        // An empty set attaches no callback, so no empty batch is ever published.
        if (parentIds.isEmpty()) {
            return;
        }
        // The callback runs later, so the ids are copied now; later changes to the caller's set do
        // not reach the publish, and the wildcard element type widens to ItemId.
        // ImmutableSet.copyOf throws on null elements.
        final ImmutableSet<ItemId> deleted = ImmutableSet.copyOf(parentIds);
        deletionContext.attach(() -> _itemPublishService.publishItemDeletions(deleted));
    }
}
