package de.braretix.onx.hierarchy.shared.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ModuleData;

/**
 * The data of the hierarchy module of an entity: the tree of its children and the create actions
 * the user may use below it.
 */
public class HierarchyModuleData implements ModuleData {

    private static final long serialVersionUID = 1L;

    private EntityTreeData _entityTreeData;

    private ImmutableSet<Action> _createPermissions;

    protected HierarchyModuleData() {
        // for GWT serialization
    }

    public HierarchyModuleData(final EntityTreeData entityTreeData, final ImmutableSet<Action> createPermissions) {
        _entityTreeData = entityTreeData;
        _createPermissions = createPermissions;
    }

    public EntityTreeData getEntityTreeData() {
        return _entityTreeData;
    }

    public ImmutableSet<Action> getCreatePermissions() {
        return _createPermissions;
    }

    @Override
    public boolean hasData() {
        // Needs a non-null tree. A tree without root items counts as no data, even when create
        // permissions are present.
        return !_entityTreeData.getChildTree().isEmpty();
    }
}
