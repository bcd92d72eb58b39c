package de.braretix.onx.export.ldap.model;

/**
 * Whether a person got or lost a member role of an entity; sent by name over Kafka.
 */
public enum MemberRoleUpdateAction {
    /**
     * Sent by name, so renaming a constant breaks messages already on the topic.
     */
    ADD,
    REMOVE
}
