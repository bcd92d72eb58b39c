package de.braretix.onx.authorization.business;

/**
 * Publishes all roles (person roles, friendships, entity member roles, assignees, reviewers) to the
 * roles topic again.
 */
public interface JustRolesPublisher {

    /**
     * Refills the roles topic; roles not published again are removed from it.
     */
    void publishAllRoles();
}
