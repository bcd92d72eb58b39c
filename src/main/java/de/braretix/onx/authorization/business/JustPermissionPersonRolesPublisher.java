package de.braretix.onx.authorization.business;

/**
 * Mirrors the roles of persons into the permission service.
 */
public interface JustPermissionPersonRolesPublisher {

    /**
     * Publishes the static role assignments of all persons again.
     */
    void publishAllPersonRoles();
}
