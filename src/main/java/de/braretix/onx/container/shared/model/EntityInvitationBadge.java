package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Strings;

import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.io.Serializable;

import javax.annotation.Nullable;

/**
 * An invitation of the user to an entity: the badge of the entity, the inviting person and the
 * message of the invitation.
 */
public class EntityInvitationBadge implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The name of the invited-to entity; empty instead of null.
     */
    public static final Function<EntityInvitationBadge, String> GET_ENTITY_NAME_NONNULL = new Function<EntityInvitationBadge, String>() {
        @Override
        public String apply(@Nullable final EntityInvitationBadge input) {
            // A null input, a null badge or a null name all give "", so callers that sort or show
            // names never get null.
            return input == null || input.getBadge() == null ? "" : Strings.nullToEmpty(input.getBadge().getName());
        }
    };

    /**
     * The type of the invited-to entity.
     */
    public static final Function<EntityInvitationBadge, EntityType> GET_TYPE = new Function<EntityInvitationBadge, EntityType>() {
        @Override
        public EntityType apply(@Nullable final EntityInvitationBadge input) {
            // Unlike GET_ENTITY_NAME_NONNULL, this returns null for a null input or a null badge.
            return input == null || input.getBadge() == null ? null : input.getBadge().getType();
        }
    };

    private EntityBadge _badge;

    private PersonTeaserModel _inviter;

    private String _inviteMessage;

    /**
     * This leaves the badge null until deserialization fills it. Both functions above allow for a
     * null badge.
     */
    protected EntityInvitationBadge() {
        // for GWT serialization
    }

    public EntityInvitationBadge(final EntityBadge badge, @Nullable final PersonTeaserModel inviter,
            @Nullable final String inviteMessage) {
        _badge = badge;
        _inviter = inviter;
        _inviteMessage = inviteMessage;
    }

    public EntityBadge getBadge() {
        return _badge;
    }

    @Nullable
    public PersonTeaserModel getInviter() {
        return _inviter;
    }

    @Nullable
    public String getInviteMessage() {
        return _inviteMessage;
    }
}
