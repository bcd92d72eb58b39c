package de.braretix.onx.searchnew.business.data;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.container.shared.server.model.Item;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * The items one loader handles in a load, with the root parents (entity, profile, start page) they lie in.
 */
final class ItemsAndRootParents {

  private final ImmutableList<Item<?>> _items;

  private final ImmutableMap<ItemId, Item<?>> _rootParents;

  /**
   * Keeps the order of ids. Ids with no entry in items are dropped, so there may be fewer items
   * than ids. A repeated id adds its item twice.
   */
  ItemsAndRootParents(@Nonnull final Collection<? extends SearchableId> ids, @Nonnull final ImmutableMap<ItemId, Item<?>> items,
      @Nonnull final ImmutableMap<ItemId, Item<?>> rootParents) {
    final ImmutableList.Builder<Item<?>> builder = ImmutableList.builder();
    for (final SearchableId id : ids) {
      final Item<?> item = items.get(id.toItemId());
      if (item != null) {
        builder.add(item);
      }
    }
    _items = builder.build();
    _rootParents = rootParents;
  }

  /**
   * The items of the ids that exist and are indexed.
   */
  @Nonnull
  ImmutableList<Item<?>> getItems() {
    return _items;
  }

  /**
   * The items of the given kind.
   */
  @Nonnull
  <T extends Item<?>> FluentIterable<T> getItems(@Nonnull final Class<T> itemClass) {
    // Keeps the item order; items of other classes are skipped.
    return FluentIterable.from(_items).filter(itemClass);
  }

  /**
   * The root parent of the item; the item itself if it has none.
   */
  @Nonnull
  Item<?> getRootParent(@Nonnull final Item<?> item) {
    // An item with no root parent entry is its own root. For example, an entity that was itself
    // loaded returns itself.
    final Item<?> rootParent = _rootParents.get(item.getId());
    return rootParent != null ? rootParent : item;
  }

  /**
   * The root parents of the items, without duplicates.
   */
  @Nonnull
  ImmutableSet<Item<?>> getRootParents() {
    // The set builder removes duplicates. For example, three items in one entity give that entity
    // once.
    final ImmutableSet.Builder<Item<?>> result = ImmutableSet.builder();
    for (final Item<?> item : _items) {
      result.add(getRootParent(item));
    }
    return result.build();
  }

  /**
   * The root parents of the given kind.
   */
  @Nonnull
  <T extends Item<?>> FluentIterable<T> getRootParents(@Nonnull final Class<T> itemClass) {
    return FluentIterable.from(getRootParents()).filter(itemClass);
  }
}
