/*
 * Serializable holder for one hierarchy tree: the root items, the entity types it shows and the
 * entities that stay in it. HierarchyModuleData.hasData calls isEmpty on getChildTree, so the root
 * list must not be null there.
 */
package de.braretix.onx.hierarchy.shared.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import java.io.Serializable;

/**
 * A hierarchy tree: its root items, the entity types it shows and the entities that always stay
 * in it.
 */
public class EntityTreeData implements Serializable {

    private static final long serialVersionUID = 1L;

    private ImmutableList<EntityTreeItemData> _childTree;

    private ImmutableSet<EntityType> _entityTypes;

    private ImmutableSet<EntityId> _fixedItems;

    /**
     * Leaves all three fields null until GWT deserialization fills them; the getters return null
     * before that.
     */
    protected EntityTreeData() {
        // for GWT serialization
    }

    /**
     * Keeps the given Guava immutable collections as they are; nothing can change them afterwards.
     */
    public EntityTreeData(final ImmutableList<EntityTreeItemData> childTree, final ImmutableSet<EntityType> entityTypes,
            final ImmutableSet<EntityId> fixedItems) {
        _childTree = childTree;
        _entityTypes = entityTypes;
        _fixedItems = fixedItems;
    }

    public ImmutableList<EntityTreeItemData> getChildTree() {
        return _childTree;
    }

    public ImmutableSet<EntityType> getEntityTypes() {
        return _entityTypes;
    }

    public ImmutableSet<EntityId> getFixedItems() {
        return _fixedItems;
    }
}
