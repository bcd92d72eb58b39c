package de.braretix.onx.common.deletion;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;

/**
 * The state of one running cascade deletion: the items deleted so far and the events and callbacks to
 * run after the commit.
 */
public interface DeletionContext {

    /**
     * The event is posted after the commit.
     */
    void addServerEvent(@Nonnull ServerEvent serverEvent);

    /**
     * Registered items are reported as deleted by isItemDeleted and are dropped by the
     * not-yet-deleted filter and predicate.
     */
    void addDeletedItem(@Nonnull ItemId itemId);

    void addDeletedItems(@Nonnull Iterable<? extends ItemId> itemIds);

    /**
     * True for items registered in this running deletion.
     */
    boolean isItemDeleted(@Nonnull ItemId itemId);

    /**
     * @return the items that have not been deleted in this deletion yet
     */
    @Nonnull
    <T extends ItemId> ImmutableSet<T> filterItemsNotYetDeleted(@Nonnull Iterable<T> itemIds);

    /**
     * The callback runs after the commit.
     */
    void attach(@Nonnull DeleteTransactionCallback callback);

    /**
     * @return true for items that have not been deleted in this deletion yet
     */
    @Nonnull
    Predicate<ItemId> notYetDeletedPredicate();
}
