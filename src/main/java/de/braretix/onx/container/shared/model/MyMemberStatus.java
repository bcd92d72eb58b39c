package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableSet;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The roles of the current user in an entity, and whether the entity is closed (its closing date
 * has passed).
 */
public class MyMemberStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private ImmutableSet<EntityMemberRole> _roles;

    private boolean _entityClosed;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected MyMemberStatus() {
        // For serialization
    }

    /**
     * @param roles the roles of the user; only the {@link EntityMemberRole}s among them are kept
     * @param entityClosed true if the entity is closed
     */
    public MyMemberStatus(@Nonnull final Iterable<?> roles, final boolean entityClosed) {
        // Anything that is not an EntityMemberRole is dropped, so mixed role collections may be
        // passed; duplicate roles collapse in the set.
        final ImmutableSet.Builder<EntityMemberRole> builder = ImmutableSet.builder();
        for (final Object role : roles) {
            if (role instanceof EntityMemberRole) {
                builder.add((EntityMemberRole) role);
            }
        }
        _roles = builder.build();
        _entityClosed = entityClosed;
    }

    @Nonnull
    public ImmutableSet<EntityMemberRole> getRoles() {
        return _roles;
    }

    public boolean isEntityClosed() {
        return _entityClosed;
    }

    /**
     * @return the state of the user in the event workflow
     */
    @Nonnull
    public PublicEventStatus getEventStatus() {
        // The checks run in priority order: attending wins over waiting list, then maybe, then not
        // attending. If several event roles are set, reordering these checks changes the result.
        if (_roles.contains(EntityMemberRole.EVENT_IS_ATTENDING)) {
            return PublicEventStatus.ATTENDING;
        }
        if (_roles.contains(EntityMemberRole.EVENT_IS_ON_WAITINGLIST)) {
            return PublicEventStatus.ON_WAITINGLIST;
        }
        if (_roles.contains(EntityMemberRole.EVENT_IS_MAYBE_ATTENDING)) {
            return PublicEventStatus.MAYBE_ATTENDING;
        }
        // A rejected invitation is shown to others the same as not attending.
        if (_roles.contains(EntityMemberRole.EVENT_IS_NOT_ATTENDING)
                || _roles.contains(EntityMemberRole.EVENT_HAS_REJECTED_INVITATION)) {
            return PublicEventStatus.NOT_ATTENDING;
        }
        // No event role at all gives NA.
        return PublicEventStatus.NA;
    }

    /**
     * The state of a person in the event workflow as others may see it.
     */
    public enum PublicEventStatus {
        ATTENDING {
            @Override
            public <T> T visit(@Nonnull final PublicEventStatusVisitor<T> visitor) {
                return visitor.visitAttending();
            }
        },
        ON_WAITINGLIST {
            @Override
            public <T> T visit(@Nonnull final PublicEventStatusVisitor<T> visitor) {
                return visitor.visitOnWaitingList();
            }
        },
        NOT_ATTENDING {
            @Override
            public <T> T visit(@Nonnull final PublicEventStatusVisitor<T> visitor) {
                return visitor.visitNotAttending();
            }
        },
        MAYBE_ATTENDING {
            @Override
            public <T> T visit(@Nonnull final PublicEventStatusVisitor<T> visitor) {
                return visitor.visitMaybeAttending();
            }
        },
        NA {
            @Override
            public <T> T visit(@Nonnull final PublicEventStatusVisitor<T> visitor) {
                return visitor.visitNotYetDecided();
            }
        };

        /**
         * Abstract, so every constant must pick a visitor method; NA maps to visitNotYetDecided.
         */
        public abstract <T> T visit(@Nonnull PublicEventStatusVisitor<T> visitor);

        /**
         * @return the event state of the member status; not decided yet for null
         */
        @Nonnull
        public static PublicEventStatus valueOf(@Nullable final MyMemberStatus status) {
            // A null status counts as not yet decided instead of throwing.
            return status != null ? status.getEventStatus() : NA;
        }
    }

    /**
     * Visitor over the {@link PublicEventStatus}.
     */
    public interface PublicEventStatusVisitor<T> {

        T visitAttending();

        T visitOnWaitingList();

        T visitNotAttending();

        T visitMaybeAttending();

        T visitNotYetDecided();
    }
}
