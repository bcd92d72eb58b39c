package de.braretix.onx.person.integration.persistence;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A directed relation between two persons, e.g. "from has to as contact".
 */
public interface PersonRelation {

    /**
     * Gives the to side of a relation; null stays null.
     */
    Function<PersonRelation, PersonId> TO_TO = new Function<PersonRelation, PersonId>() {
        // A Guava Function may be handed null, so the input is checked before getTo is called.
        @Override
        public PersonId apply(@Nullable final PersonRelation input) {
            return input != null ? input.getTo() : null;
        }
    };

    @Nonnull
    PersonId getFrom();

    @Nonnull
    PersonId getTo();
}
