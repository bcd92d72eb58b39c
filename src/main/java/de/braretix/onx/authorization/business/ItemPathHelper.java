package de.braretix.onx.authorization.business;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;

import javax.annotation.Nonnull;

/**
 * Loads items and their paths to the root, and builds the configured expression of an action on
 * an item.
 */
public interface ItemPathHelper {

    /**
     * No default roles: a check without a person then holds no role.
     */
    ImmutableSet<Role> NO_ROLES = ImmutableSet.of();

    /**
     * @return the items of the ids; ids without an item are left out
     */
    @Nonnull
    <T extends ItemId> ImmutableMap<T, Item<? extends T>> getItemsByIds(@Nonnull Iterable<? extends T> itemIds);

    /**
     * @return per id the path from its item up to the root item
     */
    @Nonnull
    ImmutableListMultimap<ItemId, Item<?>> getItemPathForIds(@Nonnull Iterable<? extends ItemId> ids);

    /**
     * @return the configured expression of the action on the item with this id
     */
    @Nonnull
    BoolExpr createExpression(@Nonnull ItemId itemId, @Nonnull Action action) throws InvalidIDException;

    /**
     * @return the configured expression of the action on the item
     */
    @Nonnull
    BoolExpr createExpression(@Nonnull Item<?> item, @Nonnull Action action);
}
