package de.braretix.onx.migration.business.impl;

/**
 * Result of checking the imported parents of an entity.
 */
public enum ParentCheckStatus {
    /** The parents did not change. */
    NO_NEED_TO_UDATE,
    /** The parents changed and can be saved. */
    VALID_FOR_UPDATE,
    /** The new parents would create a cycle. */
    INVALID_FOR_UPDATE
}
