/*
 * Wraps a PersonId so that two Person objects are equal, and hash alike, exactly when their ids
 * are equal. The serialization constructor leaves the id null.
 */
package de.braretix.onx.common.shared.model;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * A person chosen in a person selection.
 */
public class Person implements Serializable {

    private static final long serialVersionUID = 1L;

    private PersonId _id;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected Person() {
        // For serialization
    }

    public Person(@Nonnull final PersonId id) {
        _id = id;
    }

    @Nonnull
    public PersonId getId() {
        return _id;
    }

    @Override
    public int hashCode() {
        // Delegates to the id, matching equals; on an instance with a null id this throws
        // NullPointerException.
        return _id.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof Person && _id.equals(((Person) obj)._id);
    }

    @Override
    public String toString() {
        return "Person[" + _id + "]";
    }
}
