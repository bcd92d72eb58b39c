package de.braretix.onx.container.business.csvexport;

/**
 * The fixed columns of the member export; the constant name is the column key.
 */
public enum ExportColumnKeys {
    /**
     * Renaming a constant renames its column, and reordering changes the order values() returns.
     */
    PERSON_ID,
    PERSON_EXTERNAL_ID,
    PERSON_EMAIL,
    PERSON_FULL_NAME,
    PERSON_ADDITIONAL_TITLE,
    PERSON_FIRST_NAME,
    PERSON_LAST_NAME,
    PERSON_TITLE,
    PERSON_IS_ACTIVE,
    ENTITY_NAME,
    ENTITY_START_TIME,
    ENTITY_END_TIME,
    ENTITY_TIMEZONE,
    MEMBER_STATUS,
    MEMBER_ROLES
}
