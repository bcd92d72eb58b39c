/*
 * Holds one recommendation: the entity, who recommended it, who receives it, an optional message
 * and the creation time. It is a mutable bean that is filled either through the full constructor
 * or, by the persistence layer, through the no-argument constructor and the setters.
 */
package de.braretix.onx.container.server.shared.model;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Date;

import javax.annotation.CheckForNull;

/**
 * A recommendation of an entity to a person by another person.
 */
public class EntityRecommendation {

    private EntityId _entityId;

    private PersonId _recommenderId;

    private PersonId _receiverId;

    private String _recommendationMessage;

    private Date _createDate;

    public EntityRecommendation() {
        // for the persistence layer
    }

    public EntityRecommendation(final EntityId entityId, final PersonId recommenderId, final PersonId receiverId,
            final String recommendationMessage, final Date createDate) {
        _entityId = entityId;
        _recommenderId = recommenderId;
        _receiverId = receiverId;
        _recommendationMessage = recommendationMessage;
        // The date is copied, so later changes to the caller's Date do not alter this record, and
        // a null date stays null.
        _createDate = createDate != null ? new Date(createDate.getTime()) : null;
    }

    public EntityId getEntityId() {
        return _entityId;
    }

    public void setEntityId(final EntityId entityId) {
        _entityId = entityId;
    }

    public PersonId getRecommenderId() {
        return _recommenderId;
    }

    public void setRecommenderId(final PersonId recommenderId) {
        _recommenderId = recommenderId;
    }

    public PersonId getReceiverId() {
        return _receiverId;
    }

    public void setReceiverId(final PersonId receiverId) {
        _receiverId = receiverId;
    }

    /**
     * May return null because the message is optional, so callers must check it before use.
     */
    @CheckForNull
    public String getRecommendationMessage() {
        return _recommendationMessage;
    }

    public void setRecommendationMessage(final String recommendationMessage) {
        _recommendationMessage = recommendationMessage;
    }

    /**
     * Returns a copy, so callers cannot change the stored time through it, and returns null when
     * no date is set.
     */
    public Date getCreateDate() {
        return _createDate != null ? new Date(_createDate.getTime()) : null;
    }

    /**
     * Copies the same way as the constructor, so the record never shares a Date instance with the
     * caller.
     */
    public void setCreateDate(final Date createDate) {
        _createDate = createDate != null ? new Date(createDate.getTime()) : null;
    }
}
