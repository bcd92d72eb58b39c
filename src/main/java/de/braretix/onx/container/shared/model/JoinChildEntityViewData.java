/*
 * A mutable bean sent to the client for the popup that lists child entities to join. It carries
 * the child type, the current entity and one page of children, and the server fills it through the
 * setters. Offset and limit record which page the list holds.
 */
package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.ListAndCount;

import java.io.Serializable;

/**
 * The data of the popup for joining child entities: the current entity and one page of its
 * children of the given type.
 */
public class JoinChildEntityViewData implements Serializable {

    private static final long serialVersionUID = 1L;

    private EntityType _childType;

    private EntityMembershipInfo _currentEntity;

    private ListAndCount<EntityMembershipInfo> _entityMembershipInfos;

    /**
     * Where the page held in _entityMembershipInfos starts, kept so the client can ask for the
     * next page.
     */
    private int _offset;

    /**
     * The page size used for the request, kept next to _offset.
     */
    private int _limit;

    /**
     * A public no-argument constructor is needed for GWT serialization, so every field starts as
     * null or 0 until set.
     */
    public JoinChildEntityViewData() {
        // for GWT serialization
    }

    public EntityType getChildType() {
        return _childType;
    }

    public void setChildType(final EntityType childType) {
        _childType = childType;
    }

    public EntityMembershipInfo getCurrentEntity() {
        return _currentEntity;
    }

    public void setCurrentEntity(final EntityMembershipInfo currentEntity) {
        _currentEntity = currentEntity;
    }

    public ListAndCount<EntityMembershipInfo> getEntityMembershipInfos() {
        return _entityMembershipInfos;
    }

    public void setEntityMembershipInfos(final ListAndCount<EntityMembershipInfo> entityMembershipInfos) {
        _entityMembershipInfos = entityMembershipInfos;
    }

    public int getOffset() {
        return _offset;
    }

    public void setOffset(final int offset) {
        _offset = offset;
    }

    public int getLimit() {
        return _limit;
    }

    public void setLimit(final int limit) {
        _limit = limit;
    }
}
