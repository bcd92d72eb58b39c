package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.Role;

import javax.annotation.Nonnull;

/**
 * A role defined by the platform itself (not by the configuration file), resolved per item by the
 * roles service through a {@link Role.RoleVisitor}.
 */
public interface StaticRole extends Role {

    /**
     * Calls the visitor method for this role.
     */
    <T> T accept(@Nonnull RoleVisitor<T> visitor);
}
