package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.person.shared.model.PersonBadgeModel;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * A person of a selection of persons: its badge as the user may see it, and the person.
 */
public class PersonDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Not final, so serialization can set them after the deprecated no-arg constructor.
     */
    private PersonBadgeModel _personBadge;
    private Person _person;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected PersonDetails() {
        // For serialization
    }

    /**
     * Both parts must be given; the getters promise non-null values.
     */
    public PersonDetails(@Nonnull final PersonBadgeModel personBadge, @Nonnull final Person person) {
        _personBadge = personBadge;
        _person = person;
    }

    @Nonnull
    public PersonBadgeModel getPersonBadge() {
        return _personBadge;
    }

    @Nonnull
    public Person getPerson() {
        return _person;
    }
}
