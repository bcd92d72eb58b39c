/*
 * Reports a parent change made by a person on one entity. It carries the author, the entity object
 * itself, three flags saying which aspects changed, the set of newly added parent ids, and whether
 * notifications should be sent. The flags are independent booleans, so any combination can be
 * constructed, including all false; nothing here checks them against newParents. Compared with
 * EntityParentsChangedEvent, it adds the author, the full DBEntity, the added parents and the
 * notification switch.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBEntity;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when a user changed the parents of an entity.
 */
@ParametersAreNonnullByDefault
public class EntityParentsChangedByUserEvent implements ServerEvent {

    private final PersonId _authorId;
    private final DBEntity _entity;
    private final boolean _parentsChanged;
    private final boolean _adminInheritanceChanged;
    private final boolean _memberInheritanceChanged;
    /**
     * Per the getter's contract this holds only added parents; removed parents are not listed. So
     * an empty set together with parentsChanged true can mean parents were only removed.
     */
    private final ImmutableSet<EntityId> _newParents;
    private final boolean _sendNotifications;

    /**
     * Takes seven positional arguments, four of them boolean. The order parentsChanged,
     * adminInheritanceChanged, memberInheritanceChanged must be kept, with sendNotifications after
     * newParents, or flags silently swap.
     */
    public EntityParentsChangedByUserEvent(final PersonId authorId, final DBEntity entity, final boolean parentsChanged, final boolean adminInheritanceChanged, final boolean memberInheritanceChanged, final ImmutableSet<EntityId> newParents, final boolean sendNotifications) {
        _authorId = authorId;
        _entity = entity;
        _parentsChanged = parentsChanged;
        _adminInheritanceChanged = adminInheritanceChanged;
        _memberInheritanceChanged = memberInheritanceChanged;
        _newParents = newParents;
        _sendNotifications = sendNotifications;
    }

    @Nonnull
    public PersonId getAuthorId() {
        return _authorId;
    }

    @Nonnull
    public DBEntity getEntity() {
        return _entity;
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

    /**
     * @return the parents that were added
     */
    @Nonnull
    public ImmutableSet<EntityId> getNewParents() {
        return _newParents;
    }

    public boolean isSendNotifications() {
        return _sendNotifications;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("authorId", _authorId)
            .add("entity", _entity)
            .add("parentsChanged", _parentsChanged)
            .add("adminInheritanceChanged", _adminInheritanceChanged)
            .add("memberInheritanceChanged", _memberInheritanceChanged)
            .add("newParents", _newParents)
            .add("sendNotifications", _sendNotifications)
            .toString();
    }
}
