package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

/**
 * How persons become members of the entities of a type: by the member workflow (join, invitation, join request) or by the event workflow (attend, maybe, not attend).
 */
public enum EntityMemberWorkflow {
    /** Persons are members. */
    MEMBER {
        // Each constant implements the abstract accept, so a new constant cannot compile without
        // choosing its visitor method.
        @Override
        public <T> T accept(@Nonnull final Visitor<T> visitor) {
            return visitor.visitMember();
        }
    },

    /** Persons are participants of an event. */
    EVENT {
        @Override
        public <T> T accept(@Nonnull final Visitor<T> visitor) {
            return visitor.visitEvent();
        }
    },
    /** The entities have no membership (no join, no invitation). */
    NONE {
        @Override
        public <T> T accept(@Nonnull final Visitor<T> visitor) {
            return visitor.visitNone();
        }
    };

    public abstract <T> T accept(@Nonnull Visitor<T> visitor);

    /**
     * @return the workflow of entity types that configure none
     */
    @Nonnull
    public static EntityMemberWorkflow getDefault() {
        // A type that configures no workflow behaves as MEMBER, not as NONE.
        return MEMBER;
    }

    /**
     * Visitor over the workflows.
     */
    public interface Visitor<T> {

        T visitMember();

        T visitEvent();

        /**
         * Types without membership; by default handled like the member workflow, whose rights and
         * roles no person holds in such entities.
         */
        default T visitNone() {
            // A visitor that must tell NONE apart from MEMBER has to override this method.
            return visitMember();
        }
    }
}
