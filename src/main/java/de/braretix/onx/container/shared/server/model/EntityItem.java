/*
 * Wraps a stored entity as an Item, so the code that works on items can handle entities too. The
 * item reports no parent and the hierarchy module, and its id is read from the entity on each
 * call. The two functions convert between stored entities and items, for example in Guava
 * transforms, and pass null through as null.
 */
package de.braretix.onx.container.shared.server.model;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.db.DBEntity;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An entity as an {@link Item}. Entities are root items; as children of other entities they are
 * in the hierarchy module.
 */
public final class EntityItem implements Item<EntityId> {

    public static final Function<DBEntity, EntityItem> FROM_DBENTITY = new Function<DBEntity, EntityItem>() {
        @Override
        public EntityItem apply(@Nullable final DBEntity input) {
            // Null in gives null out, so transforming a collection that holds nulls yields nulls
            // rather than an exception.
            return input != null ? new EntityItem(input) : null;
        }
    };

    public static final Function<EntityItem, DBEntity> TO_DBENTITY = new Function<EntityItem, DBEntity>() {
        @Override
        public DBEntity apply(@Nullable final EntityItem input) {
            // Returns the stored entity the item wraps.
            return input != null ? input.getEntity() : null;
        }
    };

    private final DBEntity _entity;

    public EntityItem(@Nonnull final DBEntity entity) {
        _entity = entity;
    }

    @Nonnull
    public static EntityItem of(@Nonnull final DBEntity entity) {
        return new EntityItem(entity);
    }

    @Nonnull
    public DBEntity getEntity() {
        return _entity;
    }

    @Override
    @Nonnull
    public EntityId getId() {
        // Read on each call, so the id always reflects the wrapped entity.
        return _entity.getId();
    }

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
        // Dispatches to the visitor's overload for EntityItem.
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        // Shows only the entity id, e.g. "EntityItem[" followed by the id and "]".
        return "EntityItem[" + _entity.getId() + "]";
    }
}
