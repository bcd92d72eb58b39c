package de.braretix.onx.common.deletion;

import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Deletes the data of one kind that depends on deleted items; called in the deletion transaction.
 */
public interface DeletionHandler {

    /**
     * Deletes what depends on the items, registers further deleted items and the events and
     * callbacks to run after the commit in the context.
     */
    void handleCascadeDelete(@Nonnull Set<? extends ItemId> parentIds, @Nonnull DeletionContext deletionContext);
}
