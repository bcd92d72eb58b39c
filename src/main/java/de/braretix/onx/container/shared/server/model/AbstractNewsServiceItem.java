package de.braretix.onx.container.shared.server.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;

/**
 * The {@link Item} of something kept by the news service; the item carries the id only.
 *
 * @param <I> type of the id
 */
abstract class AbstractNewsServiceItem<I extends ItemId> implements Item<I> {

    private final I _id;

    AbstractNewsServiceItem(@Nonnull final I id) {
        _id = id;
    }

    @Override
    @Nonnull
    public I getId() {
        return _id;
    }

    /**
     * Items of the news service have no parent item, so they are roots.
     */
    @Override
    public ItemId getParentId() {
        return null;
    }

    /**
     * News channels and news posts both report the workstream module.
     */
    @Override
    @Nonnull
    public ComponentType getModuleType() {
        return StaticComponentType.WORKSTREAM;
    }
}
