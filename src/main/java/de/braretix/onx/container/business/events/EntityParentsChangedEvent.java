/*
 * Signals, by entity id only, that the parents of an entity changed or that the admin or member
 * inheritance from them changed, with one flag per aspect. Unlike EntityParentsChangedByUserEvent,
 * it names no author, holds no entity object and lists no parents, so receivers that need those
 * must look them up.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when the parents of an entity or what it inherits from them changed.
 */
@ParametersAreNonnullByDefault
public class EntityParentsChangedEvent implements ServerEvent {

    private final EntityId _entityId;
    private final boolean _parentsChanged;
    private final boolean _adminInheritanceChanged;
    private final boolean _memberInheritanceChanged;

    /**
     * The three flags are independent and stored as given. A receiver reads each one separately,
     * and all three false is accepted as is.
     */
    public EntityParentsChangedEvent(final EntityId entityId, final boolean parentsChanged, final boolean adminInheritanceChanged, final boolean memberInheritanceChanged) {
        _entityId = entityId;
        _parentsChanged = parentsChanged;
        _adminInheritanceChanged = adminInheritanceChanged;
        _memberInheritanceChanged = memberInheritanceChanged;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    public boolean isParentsChanged() {
        return _parentsChanged;
    }

    public boolean isAdminInheritanceChanged() {
        return _adminInheritanceChanged;
    }

    public boolean isMemberInheritanceChanged() {
        return _memberInheritanceChanged;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("entityId", _entityId)
            .add("parentsChanged", _parentsChanged)
            .add("adminInheritanceChanged", _adminInheritanceChanged)
            .add("memberInheritanceChanged", _memberInheritanceChanged)
            .toString();
    }
}
