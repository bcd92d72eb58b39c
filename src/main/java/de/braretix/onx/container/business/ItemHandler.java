package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;

import javax.annotation.Nonnull;

/**
 * Loads the items of one kind for the {@link ItemService}.
 *
 * @param <I> the type of the ids
 * @param <T> the type of the items
 */
public interface ItemHandler<I extends ItemId, T extends Item<I>> {

    /**
     * @return the items of the ids that exist; missing ids have no entry
     */
    @Nonnull
    ImmutableMap<I, T> getByIds(@Nonnull ImmutableSet<I> ids);
}
