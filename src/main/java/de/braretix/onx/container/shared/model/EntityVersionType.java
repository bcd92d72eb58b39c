package de.braretix.onx.container.shared.model;

/**
 * The kind of a version: a draft (x.y.z+1), a minor (x.y+1.0) or a major release (x+1.0.0).
 */
public enum EntityVersionType {

    /**
     * The order MAJOR, MINOR, DRAFT fixes ordinal() and compareTo, largest step first.
     */
    MAJOR,

    MINOR,

    DRAFT
}
