/*
 * Adapts a TenantId to the Item interface so a tenant can be handled wherever items are. It holds
 * only the id, reports no parent and the hierarchy component type, and sends visitors to their
 * tenant overload.
 */
package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;

import javax.annotation.Nonnull;

/**
 * A tenant as an {@link Item}, so rights and roles can be checked on it.
 */
public final class TenantItem implements Item<TenantId> {

    private final TenantId _id;

    public TenantItem(@Nonnull final TenantId id) {
        _id = id;
    }

    @Override
    @Nonnull
    public TenantId getId() {
        return _id;
    }

    /**
     * Always returns null, because a tenant has no parent item.
     */
    @Override
    public ItemId getParentId() {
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
