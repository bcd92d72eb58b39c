/*
 * Holds one invitation of a person into an entity: the entity, the invited person, the inviter, an
 * optional message and an optional creation date. Two function constants read the entity id and
 * the inviter id from an invitation, so lists of invitations can be mapped or indexed by them.
 * Every field has a setter, so the no-argument constructor plus setters can fill an instance field
 * by field.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The invitation of a person to an entity by another person, with the message of the inviter.
 */
public class EntityMemberInternalInvitation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Answers null for a null invitation instead of failing, so it can map collections that hold
     * nulls.
     */
    public static final Function<EntityMemberInternalInvitation, EntityId> GET_ENTITY_ID =
            new Function<EntityMemberInternalInvitation, EntityId>() {
                @Override
                public EntityId apply(@Nullable final EntityMemberInternalInvitation input) {
                    return input != null ? input.getEntityId() : null;
                }
            };

    /**
     * Same null handling as the entity function above.
     */
    public static final Function<EntityMemberInternalInvitation, PersonId> GET_INVITER_ID =
            new Function<EntityMemberInternalInvitation, PersonId>() {
                @Override
                public PersonId apply(@Nullable final EntityMemberInternalInvitation input) {
                    return input != null ? input.getInviterId() : null;
                }
            };

    private EntityId _entityId;
    /**
     * The invited person; the id names a person, not the invitation itself.
     */
    private PersonId _id;
    private PersonId _inviterId;
    private String _inviteMessage;
    private Date _createDate;

    public EntityMemberInternalInvitation() {
        // for serialization and the persistence layer
    }

    /**
     * Only the entity, invitee and inviter are meant to be given; message and date may be null.
     * The annotations are not checked at run time, so nulls are stored as passed.
     */
    public EntityMemberInternalInvitation(@Nonnull final EntityId entityId, @Nonnull final PersonId id, @Nonnull final PersonId inviterId,
            @Nullable final String inviteMessage, @Nullable final Date createDate) {
        _entityId = entityId;
        _id = id;
        _inviterId = inviterId;
        _inviteMessage = inviteMessage;
        _createDate = createDate;
    }

    public EntityId getEntityId() {
        return _entityId;
    }

    public void setEntityId(final EntityId entityId) {
        _entityId = entityId;
    }

    /**
     * @return the invited person
     */
    public PersonId getId() {
        return _id;
    }

    public void setId(final PersonId id) {
        _id = id;
    }

    public PersonId getInviterId() {
        return _inviterId;
    }

    public void setInviterId(final PersonId inviterId) {
        _inviterId = inviterId;
    }

    /**
     * Null when no message was given or the instance came from the no-argument constructor;
     * callers must handle that.
     */
    @CheckForNull
    public String getInviteMessage() {
        return _inviteMessage;
    }

    public void setInviteMessage(@Nullable final String inviteMessage) {
        _inviteMessage = inviteMessage;
    }

    @CheckForNull
    public Date getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(@Nullable final Date createDate) {
        _createDate = createDate;
    }
}
