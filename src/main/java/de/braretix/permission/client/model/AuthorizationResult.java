package de.braretix.permission.client.model;

/**
 * The answer of the permission service whether a subject holds a role.
 */
public enum AuthorizationResult {
    /** the role is held */
    OK,
    /** the role is not held */
    DENIED,
    /** the subject is unknown to the permission service */
    NOT_FOUND
}
