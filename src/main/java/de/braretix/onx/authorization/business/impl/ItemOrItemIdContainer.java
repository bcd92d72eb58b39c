package de.braretix.onx.authorization.business.impl;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Either an item or only its id, as a key for loading item paths. Two containers with the same id
 * are equal, whether they hold the item or not.
 */
public abstract class ItemOrItemIdContainer {

    /**
     * Wraps an item; null stays null.
     */
    public static final Function<Item<?>, ItemOrItemIdContainer> FROM_ITEM = new Function<Item<?>, ItemOrItemIdContainer>() {
        @Override
        public ItemOrItemIdContainer apply(@Nullable final Item<?> input) {
            // Null input gives null. getItemPaths and loadItemPathOperation skip null keys.
            return input != null ? new ItemContainer(input) : null;
        }
    };

    /**
     * Wraps an id; null stays null.
     */
    public static final Function<ItemId, ItemOrItemIdContainer> FROM_ID = new Function<ItemId, ItemOrItemIdContainer>() {
        @Override
        public ItemOrItemIdContainer apply(@Nullable final ItemId input) {
            return input != null ? new ItemIdContainer(input) : null;
        }
    };

    /**
     * Visits the item or the id.
     */
    public interface Visitor<T> {
        T visit(@Nonnull Item<?> item);

        T visit(@Nonnull ItemId id);
    }

    /**
     * The private constructor limits subclasses to the two nested classes, so a Visitor covers
     * every case.
     */
    private ItemOrItemIdContainer() {
    }

    @Nonnull
    public abstract ItemId getId();

    public abstract <T> T accept(@Nonnull Visitor<T> visitor);

    @Override
    public final boolean equals(final Object obj) {
        // Equality by id only. A key given as an id and the same key given as a loaded item
        // therefore hit the same cache entry.
        return this == obj || obj instanceof ItemOrItemIdContainer && getId().equals(((ItemOrItemIdContainer) obj).getId());
    }

    @Override
    public final int hashCode() {
        return getId().hashCode();
    }

    @Override
    public String toString() {
        return getId().toString();
    }

    /**
     * Holds a loaded item.
     */
    public static final class ItemContainer extends ItemOrItemIdContainer {
        private final Item<?> _item;

        public ItemContainer(@Nonnull final Item<?> item) {
            // Rejects null here so that getId and accept never see a missing item.
            _item = Objects.requireNonNull(item);
        }

        @Override
        public ItemId getId() {
            return _item.getId();
        }

        @Override
        public <T> T accept(final Visitor<T> visitor) {
            return visitor.visit(_item);
        }
    }

    /**
     * Holds only the id of an item still to be loaded.
     */
    public static final class ItemIdContainer extends ItemOrItemIdContainer {
        private final ItemId _id;

        public ItemIdContainer(@Nonnull final ItemId id) {
            _id = Objects.requireNonNull(id);
        }

        @Override
        public ItemId getId() {
            return _id;
        }

        @Override
        public <T> T accept(final Visitor<T> visitor) {
            return visitor.visit(_id);
        }
    }
}
