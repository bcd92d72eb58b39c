package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

/**
 * Visitor over the {@link EntityMembership}s.
 */
public interface EntityMemberVisitor<T> {

    /**
     * Visits a member the user may not see.
     */
    T visit();

    /**
     * Visits a member the user may see, with its details.
     */
    T visit(@Nonnull PublicEntityMember member);
}
