package de.braretix.onx.authorization.business;

import de.braretix.permission.client.model.Role;

import javax.annotation.Nonnull;

/**
 * A role that the permission service decides; it knows its form in that service.
 */
public interface PermissionRole {

    /**
     * @return the role as the permission service knows it
     */
    @Nonnull
    Role asPermissionRole();
}
