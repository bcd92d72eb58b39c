package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

/**
 * A role of a person in an entity: either an own {@link EntityMemberRole} or one that is inherited
 * from a parent entity ({@link InheritsRole}).
 */
public interface RoleOrInheritedRole {

    <T> T accept(@Nonnull Visitor<T> visitor);

    /**
     * Visitor over the two kinds of roles.
     */
    interface Visitor<T> {

        /**
         * One overload per kind, so callers handle own and inherited roles without instanceof
         * checks.
         */
        T visit(@Nonnull InheritsRole role);

        T visit(@Nonnull EntityMemberRole role);
    }
}
