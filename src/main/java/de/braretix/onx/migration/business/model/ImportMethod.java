package de.braretix.onx.migration.business.model;

/**
 * How a person was imported; stored with the id mapping.
 */
public enum ImportMethod {
    UNKNOWN,
    SCIM
}
