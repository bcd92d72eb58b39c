/*
 * Immutable server event announcing a new entity with its id, creator, name and type, plus a flag
 * telling listeners whether to send notifications about it. All values are fixed at construction
 * and exposed through getters.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when an entity was created.
 */
@ParametersAreNonnullByDefault
public class EntityCreatedEvent implements ServerEvent {

    private final EntityId _entityId;
    private final PersonId _personId;
    private final String _name;
    private final EntityType _entityType;
    /**
     * This is a stored flag, not a derived value. The event itself sends nothing; it only tells
     * listeners whether notifications are wanted.
     */
    private final boolean _sendNotifications;

    /**
     * The arguments follow the field order. The name is stored as given, so it is the entity's
     * name at creation and does not follow later renames.
     */
    public EntityCreatedEvent(final EntityId entityId, final PersonId personId, final String name, final EntityType entityType, final boolean sendNotifications) {
        _entityId = entityId;
        _personId = personId;
        _name = name;
        _entityType = entityType;
        _sendNotifications = sendNotifications;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    /**
     * @return the creator
     */
    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public EntityType getEntityType() {
        return _entityType;
    }

    /**
     * @return true if notifications are to be sent
     */
    public boolean isSendNotifications() {
        return _sendNotifications;
    }

    @Override
    public String toString() {
        // The helper prints the flag too, for example EntityCreatedEvent{entityId=...,
        // personId=..., name=..., entityType=..., sendNotifications=false}.
        return MoreObjects.toStringHelper(this)
            .add("entityId", _entityId)
            .add("personId", _personId)
            .add("name", _name)
            .add("entityType", _entityType)
            .add("sendNotifications", _sendNotifications)
            .toString();
    }
}
