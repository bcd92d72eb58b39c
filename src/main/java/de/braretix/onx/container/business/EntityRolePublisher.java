package de.braretix.onx.container.business;

/**
 * Sends the roles persons hold on entities (member roles, assignee, version reviewer) to the roles
 * topic.
 */
public interface EntityRolePublisher {

    /**
     * Publishes the roles of all members of all entities.
     *
     * @return the number of roles published
     */
    int publishAllMemberRoles();

    /**
     * Publishes the assignees of all entities.
     *
     * @return the number of roles published
     */
    int publishAllEntityAssignees();

    /**
     * Publishes the reviewers of all entity versions in review.
     *
     * @return the number of roles published
     */
    int publishAllEntityReviewers();
}
