package de.braretix.onx.hierarchy.shared.model;

import de.braretix.onx.container.shared.model.EntityInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One entity of a hierarchy tree with its loaded children and the number of its visible children.
 */
public class EntityTreeItemData implements Serializable {

    private static final long serialVersionUID = 1L;

    private EntityInfo _entity;

    private boolean _member;

    private boolean _adminOrCoAdmin;

    /**
     * Can exceed the number of loaded children when only part of them came with this item.
     */
    private int _childCount;

    /**
     * Starts empty for both constructors.
     */
    private ArrayList<EntityTreeItemData> _childs = new ArrayList<EntityTreeItemData>();

    protected EntityTreeItemData() {
        // for GWT serialization
    }

    public EntityTreeItemData(final EntityInfo entity, final boolean member, final boolean adminOrCoAdmin,
            final int childCount) {
        _entity = entity;
        _member = member;
        _adminOrCoAdmin = adminOrCoAdmin;
        _childCount = childCount;
    }

    public EntityInfo getEntity() {
        return _entity;
    }

    /**
     * True when the user is a member of the entity.
     */
    public boolean isMember() {
        return _member;
    }

    /**
     * True when the user is admin or co-admin of the entity.
     */
    public boolean isAdminOrCoAdmin() {
        return _adminOrCoAdmin;
    }

    /**
     * The number of visible children, loaded or not.
     */
    public int getChildCount() {
        return _childCount;
    }

    /**
     * The children loaded with this item.
     */
    public List<EntityTreeItemData> getChilds() {
        // The list itself, not a copy; adding to it changes this item.
        return _childs;
    }

    /**
     * Does not change getChildCount.
     */
    public void addChild(final EntityTreeItemData child) {
        _childs.add(child);
    }
}
