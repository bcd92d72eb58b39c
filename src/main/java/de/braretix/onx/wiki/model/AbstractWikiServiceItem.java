package de.braretix.onx.wiki.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A part of a wiki of the wiki service as an {@link Item}. It is kept by the wiki service, which also decides who may read it, so the
 * item has no parent here.
 *
 * @param <I> type of the id
 */
abstract class AbstractWikiServiceItem<I extends ItemId> implements Item<I> {

    private final I _id;

    AbstractWikiServiceItem(@Nonnull final I id) {
        _id = id;
    }

    @Override
    public I getId() {
        return _id;
    }

    @Override
    @CheckForNull
    public ItemId getParentId() {
        // Always null for wikis, chapters and articles alike; these items sit in no hierarchy
        // here.
        return null;
    }

    @Override
    public ComponentType getModuleType() {
        // Every wiki service item reports HIERARCHY, whatever its item type.
        return StaticComponentType.HIERARCHY;
    }
}
