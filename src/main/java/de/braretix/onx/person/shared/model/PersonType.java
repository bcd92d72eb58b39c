package de.braretix.onx.person.shared.model;

import de.braretix.onx.common.shared.model.Type;

/**
 * The kinds of persons, e.g. for reindexing.
 */
public enum PersonType implements Type {
    /**
     * The only kind of person there is.
     */
    PERSON
}
