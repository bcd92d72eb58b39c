package de.braretix.onx.export.ldap.model;

/**
 * What happened to an entity whose member groups are exported; sent by name over Kafka.
 */
public enum MemberGroupUpdateAction {
    /** the entity was created or changed: its groups are created or updated */
    UPDATE,
    /** the entity was archived: its groups are deleted if so configured */
    ARCHIVE
}
