package de.braretix.onx.container.shared.model;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * How a change of memberships is to be handled: who made it, whether mails, workstream messages and
 * subscriptions follow, and what happens to the old administrator.
 */
public final class MemberChangeOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null means a change by the system.
     */
    private PersonId _actorId;
    /**
     * Mails, workstream messages, subscription updates and keeping the old administrator as
     * co-administrator are on unless turned off; entity creation and bulk are off.
     */
    private boolean _emailNotification = true;
    private boolean _entityNewMembershipWorkstreamMessage = true;
    private boolean _updateSubscriptions = true;
    private boolean _entityCreation;
    private boolean _makeOldAdminCoAdmin = true;
    private boolean _bulk;

    /**
     * Private, so instances are made only through the builder.
     */
    private MemberChangeOptions() {
        // see Builder
    }

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * @return the default options for a change made by the user of the context
     */
    @Nonnull
    public static MemberChangeOptions buildDefaultWith(@Nonnull final AuthorizationContext actor) {
        // Takes the user id from the context as the actor.
        return builder().setActor(actor).build();
    }

    /**
     * @return the default options for a change made by the person
     */
    @Nonnull
    public static MemberChangeOptions buildDefaultWith(@Nullable final PersonId actorId) {
        // A null person gives options for a change by the system.
        return builder().setActorId(actorId).build();
    }

    /**
     * @return the person who made the change, or null for a change by the system
     */
    @CheckForNull
    public PersonId getActorId() {
        return _actorId;
    }

    public boolean isEmailNotification() {
        return _emailNotification;
    }

    public boolean isEntityNewMembershipWorkstreamMessage() {
        return _entityNewMembershipWorkstreamMessage;
    }

    public boolean isUpdateSubscriptions() {
        return _updateSubscriptions;
    }

    /**
     * @return true if the change belongs to the creation of the entity
     */
    public boolean isEntityCreation() {
        return _entityCreation;
    }

    /**
     * @return true if an administrator who is replaced stays as co-administrator
     */
    public boolean isMakeOldAdminCoAdmin() {
        return _makeOldAdminCoAdmin;
    }

    /**
     * @return true for a change of many members at once (import, migration)
     */
    public boolean isBulk() {
        return _bulk;
    }

    /**
     * Builds {@link MemberChangeOptions}; by default mails, workstream messages and subscription
     * updates are on and a replaced administrator becomes co-administrator.
     */
    public static final class Builder {

        private final MemberChangeOptions _options = new MemberChangeOptions();

        private Builder() {
            // see MemberChangeOptions.builder()
        }

        @Nonnull
        public Builder setActor(@Nonnull final AuthorizationContext actor) {
            // Only the user id of the context is kept, not the context itself.
            _options._actorId = actor.getUserId();
            return this;
        }

        @Nonnull
        public Builder setActorId(@Nullable final PersonId actorId) {
            _options._actorId = actorId;
            return this;
        }

        @Nonnull
        public Builder disableEmailNotification() {
            _options._emailNotification = false;
            return this;
        }

        @Nonnull
        public Builder setEntityNewMembershipWorkstreamMessage(final boolean value) {
            _options._entityNewMembershipWorkstreamMessage = value;
            return this;
        }

        @Nonnull
        public Builder setUpdateSubscriptions(final boolean value) {
            _options._updateSubscriptions = value;
            return this;
        }

        @Nonnull
        public Builder setEntityCreation(final boolean value) {
            _options._entityCreation = value;
            return this;
        }

        @Nonnull
        public Builder setMakeOldAdminCoAdmin(final boolean value) {
            _options._makeOldAdminCoAdmin = value;
            return this;
        }

        @Nonnull
        public Builder setBulk(final boolean value) {
            _options._bulk = value;
            return this;
        }

        @Nonnull
        public MemberChangeOptions build() {
            // Copies into a new instance, so options built earlier do not change when the builder
            // is used further, and one builder can build several.
            final MemberChangeOptions result = new MemberChangeOptions();
            result._actorId = _options._actorId;
            result._emailNotification = _options._emailNotification;
            result._entityNewMembershipWorkstreamMessage = _options._entityNewMembershipWorkstreamMessage;
            result._updateSubscriptions = _options._updateSubscriptions;
            result._entityCreation = _options._entityCreation;
            result._makeOldAdminCoAdmin = _options._makeOldAdminCoAdmin;
            result._bulk = _options._bulk;
            return result;
        }
    }
}
