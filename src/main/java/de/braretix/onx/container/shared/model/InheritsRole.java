package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

/**
 * What a child entity inherits from a parent entity it is linked to: its administrators or its
 * members.
 */
public enum InheritsRole implements RoleOrInheritedRole {

    INHERIT_ADMINS,

    INHERIT_MEMBERS;

    @Override
    public <T> T accept(@Nonnull final RoleOrInheritedRole.Visitor<T> visitor) {
        // Passes this as InheritsRole, so the visitor's overload for inherited roles is chosen at
        // compile time.
        return visitor.visit(this);
    }
}
