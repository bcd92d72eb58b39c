/*
 * Exposes an entity version as an Item. Unlike root items such as EntityItem, it reports a parent
 * id: the id of the entity that the version belongs to. Each accessor reads from the wrapped
 * version on each call, and the item reports the info widget module.
 */
package de.braretix.onx.container.shared.server.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionId;

import javax.annotation.Nonnull;

/**
 * A version of an entity as an {@link Item}; its parent is the entity.
 */
public final class EntityVersionItem implements Item<EntityVersionId> {

    private final EntityVersion _version;

    public EntityVersionItem(@Nonnull final EntityVersion version) {
        _version = version;
    }

    @Nonnull
    public EntityVersion getVersion() {
        return _version;
    }

    @Override
    @Nonnull
    public EntityVersionId getId() {
        return _version.getId();
    }

    @Override
    @Nonnull
    public EntityId getParentId() {
        // Narrows the interface's nullable parent id to a nonnull EntityId, which the interface
        // permits as a covariant return.
        return _version.getEntityId();
    }

    @Override
    @Nonnull
    public ComponentType getModuleType() {
        // The module differs from the hierarchy module that entity items report.
        return StaticComponentType.INFO_WIDGET;
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        // Dispatches to the visitor's overload for EntityVersionItem.
        return visitor.visit(this);
    }
}
