/*
 * Resolves item ids of any kind to items, singly or in bulk, and navigates from an item up through
 * its parents to entities and to the root. Single lookups come in two forms: one returns null for
 * an unknown id, and the other throws InvalidIDException instead. The parent and root lookups each
 * take either the item itself or its id.
 */
package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.Item;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Loads items of every kind by their ids, through the {@link ItemHandler} of each kind, and walks
 * their parent chains.
 */
public interface ItemService {

    @Nonnull <I extends ItemId> Item<? extends I> getByIdNonNull(I id) throws InvalidIDException;

    @CheckForNull <I extends ItemId> Item<? extends I> getById(I id);

    <I extends ItemId> ImmutableMap<I, Item<? extends I>> getByIds(Iterable<? extends I> ids);

    /**
     * Null means the item has no parent entity. Both overloads can also throw InvalidIDException,
     * as declared, so callers must handle both outcomes.
     */
    @CheckForNull DBEntity getParentEntity(Item<?> item) throws InvalidIDException;

    @CheckForNull DBEntity getParentEntity(ItemId itemId) throws InvalidIDException;

    @Nonnull Item<?> getRootItem(ItemId itemId) throws InvalidIDException;

    @Nonnull Item<?> getRootItem(Item<?> item) throws InvalidIDException;

    @Nonnull ImmutableList<Item<?>> getItemAndParents(ItemId id) throws InvalidIDException;

    @CheckForNull EntityId getParentEntityId(Item<?> item) throws InvalidIDException;

    @CheckForNull EntityId getParentEntityId(ItemId itemId) throws InvalidIDException;
}

