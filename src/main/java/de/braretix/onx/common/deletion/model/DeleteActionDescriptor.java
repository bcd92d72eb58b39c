package de.braretix.onx.common.deletion.model;

/**
 * What a delete action deletes: an item with everything depending on it (DEFAULT), or only a part of
 * an item's data.
 */
public enum DeleteActionDescriptor {
    /**
     * Stored by constant name and read back with valueOf, so renaming a constant breaks existing
     * rows.
     */
    DEFAULT,
    SURVEY_QUESTIONS,
    SURVEY_PARTICIPANT_ANSWERS
}
