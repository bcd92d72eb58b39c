package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.db.DBEntity;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when the description of an entity was changed.
 */
@ParametersAreNonnullByDefault
public class EntityDescriptionUpdatedEvent implements ServerEvent {

    /**
     * Holds the very entity object passed in, not a copy, so receivers get the description without
     * reloading.
     */
    private final DBEntity _entity;
    private final PersonId _personId;
    /**
     * When false, no feed message is wanted; the description change itself stands either way.
     */
    private final boolean _generateFeedMessage;

    public EntityDescriptionUpdatedEvent(final DBEntity entity, final PersonId personId, final boolean generateFeedMessage) {
        _entity = entity;
        _personId = personId;
        _generateFeedMessage = generateFeedMessage;
    }

    /**
     * @return the entity with the new description
     */
    @Nonnull
    public DBEntity getEntity() {
        return _entity;
    }

    /**
     * @return the author of the change
     */
    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    /**
     * @return true if a feed message is to be written
     */
    public boolean isGenerateFeedMessage() {
        return _generateFeedMessage;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("entity", _entity)
            .add("personId", _personId)
            .add("generateFeedMessage", _generateFeedMessage)
            .toString();
    }
}
