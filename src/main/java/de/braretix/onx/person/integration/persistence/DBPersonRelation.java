/*
 * Holds one directed person relation as a mutable bean: the no-argument constructor and the
 * setters let the persistence layer fill it from a row, and the two-argument constructor builds
 * one directly.
 */
package de.braretix.onx.person.integration.persistence;

import de.braretix.onx.common.shared.model.PersonId;

import java.util.Objects;

/**
 * A stored relation between two persons (table row).
 */
public class DBPersonRelation implements PersonRelation {

    private PersonId _from;
    private PersonId _to;

    public DBPersonRelation() {
        // for the persistence layer
    }

    public DBPersonRelation(final PersonId from, final PersonId to) {
        _from = from;
        _to = to;
    }

    @Override
    public PersonId getFrom() {
        return _from;
    }

    public void setFrom(final PersonId from) {
        _from = from;
    }

    @Override
    public PersonId getTo() {
        return _to;
    }

    public void setTo(final PersonId to) {
        _to = to;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // An object that is not a DBPersonRelation, such as another PersonRelation with the same
        // two ends, is never equal to this one.
        if (!(obj instanceof DBPersonRelation)) {
            return false;
        }
        final DBPersonRelation other = (DBPersonRelation) obj;
        return Objects.equals(_from, other._from) && Objects.equals(_to, other._to);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so the two stay consistent in sets and
        // maps; either side may be null.
        return Objects.hash(_from, _to);
    }

    @Override
    public String toString() {
        // Prints as from->to, for example A->B, with a null side printed as null.
        return _from + "->" + _to;
    }
}
