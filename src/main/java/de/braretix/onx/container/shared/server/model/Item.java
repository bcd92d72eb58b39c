package de.braretix.onx.container.shared.server.model;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A loaded item (entity, album, comment, ...) as the authorization and the services see it: its
 * id, the id of the item it belongs to and the kind of module it is in there.
 *
 * @param <I> the type of the id
 */
public interface Item<I extends ItemId> extends Identifiable<I> {

    /**
     * Gives the parent id of an item; null maps to null.
     */
    Function<Item<?>, ItemId> GET_PARENT_ID = new Function<Item<?>, ItemId>() {
        @Override
        public ItemId apply(@Nullable final Item<?> input) {
            // A null item and a root item both map to null, so a null result does not tell the two
            // apart.
            return input != null ? input.getParentId() : null;
        }
    };

    @Nonnull
    I getId();

    /**
     * @return the id of the item this one belongs to, or null for a root item (e.g. an entity)
     */
    @CheckForNull
    ItemId getParentId();

    /**
     * @return the type of the module (component) of the parent that holds this item
     */
    @Nonnull
    ComponentType getModuleType();

    <T> T accept(@Nonnull ItemVisitor<T> visitor);
}
