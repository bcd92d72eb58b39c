package de.braretix.onx.container.shared.server.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.PseudoEntityItemId;

import javax.annotation.Nonnull;

/**
 * Stands for an entity of a type that does not exist yet (e.g. one being created), so that the
 * rules for entities of that type can be checked on it.
 */
public final class PseudoEntityItem implements Item<PseudoEntityItemId> {

    private final EntityType _entityType;

    public PseudoEntityItem(@Nonnull final EntityType entityType) {
        _entityType = entityType;
    }

    @Nonnull
    public EntityType getEntityType() {
        return _entityType;
    }

    @Override
    @Nonnull
    public PseudoEntityItemId getId() {
        // A new id is built on each call from the type name, so all pseudo items of one type carry
        // the same name in their id.
        return new PseudoEntityItemId(_entityType.getName());
    }

    @Override
    public ItemId getParentId() {
        // Like a real entity, it is a root in the hierarchy module, so the rules for entities of
        // its type apply to it.
        return null;
    }

    @Override
    @Nonnull
    public ComponentType getModuleType() {
        return StaticComponentType.HIERARCHY;
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
