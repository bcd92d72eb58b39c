/*
 * Immutable server model of a multi wiki: its id and the id of the entity it belongs to. As an
 * Item, it reports the entity as its parent and MULTI_WIKI as its module type, and dispatches to
 * the visitor's MultiWiki overload.
 */
package de.braretix.onx.multiwiki.shared.server.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;

import javax.annotation.Nonnull;

/**
 * A stored multi wiki, the multi wiki module of an entity; as an {@link Item} its parent is the
 * entity.
 */
public class MultiWiki implements Item<MultiWikiId> {

    private final MultiWikiId _id;

    private final EntityId _parentId;

    public MultiWiki(@Nonnull final MultiWikiId id, @Nonnull final EntityId parentId) {
        _id = id;
        _parentId = parentId;
    }

    @Override
    public MultiWikiId getId() {
        return _id;
    }

    @Override
    public EntityId getParentId() {
        return _parentId;
    }

    @Override
    public ComponentType getModuleType() {
        // Fixed for every instance, so any multi wiki item counts as part of the multi wiki
        // module.
        return StaticComponentType.MULTI_WIKI;
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        // Double dispatch: the visitor's MultiWiki overload is chosen without any instanceof
        // check.
        return visitor.visit(this);
    }
}
