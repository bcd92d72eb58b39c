package de.braretix.onx.person.business;

import de.braretix.onx.person.model.DBPerson;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A change of a person for {@link PersonService#savePerson}: it builds the person to store from the
 * stored one, and tells by its kind whether the person is inserted or updated.
 */
public abstract class PersonCommand {

    /**
     * @param person the stored person; null for a new person
     * @return the person to store
     */
    @Nonnull
    public abstract DBPerson execute(@Nullable DBPerson person);

    /**
     * Calls the visitor method for the kind of this command.
     */
    public abstract void accept(@Nonnull PersonCommandVisitor visitor);
}
