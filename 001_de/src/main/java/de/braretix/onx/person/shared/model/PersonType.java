package de.braretix.onx.person.shared.model;

/**
 * The kinds of persons, e.g. for reindexing.
 */
public enum PersonType {
    PERSON
}
