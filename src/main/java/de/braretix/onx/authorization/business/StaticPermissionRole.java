package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.permission.client.model.Role;

import javax.annotation.Nonnull;

/**
 * Static roles that the permission service decides per item: READ and MANAGE of the checked item.
 * The configuration file uses them like every other static role.
 */
public enum StaticPermissionRole implements StaticRole, PermissionRole {
    /**
     * The order of these constants is their order in StaticRoles.VALUES, after the predefined
     * roles.
     */
    READ,
    MANAGE;

    @Override
    public <T> T accept(final RoleVisitor<T> visitor) {
        return visitor.visitPermissionRole(this);
    }

    @Override
    public NameAndParam getNameAndParam() {
        return new NameAndParam(this, null);
    }

    @Override
    public String getName() {
        return name();
    }

    /**
     * The parameter is ignored, like for every static role.
     */
    @Override
    public StaticPermissionRole create(final String param) {
        return this;
    }

    /**
     * @return the role without an item, as a static role of the permission service
     */
    @Nonnull
    @Override
    public Role asPermissionRole() {
        // Only the name is sent, so READ and MANAGE reach the permission service as static roles
        // named "READ" and "MANAGE".
        return Role.create(name());
    }
}
