package de.braretix.onx.person.business.events;

import de.braretix.onx.person.model.DBPerson;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Server event: the data of a person was changed in the platform; carries the data before (null
 * for a new person) and after the change.
 */
public class PersonDataChangedEventByUser extends ProfileChangedEvent {

    private final DBPerson _oldData;
    private final DBPerson _newData;

    public PersonDataChangedEventByUser(@Nullable final DBPerson oldData, @Nonnull final DBPerson newData) {
        // The id is taken from the new data, so newData must not be null and must have an id; a
        // null id fails in ProfileChangedEvent with NullPointerException.
        super(newData.getId());
        _oldData = oldData;
        _newData = newData;
    }

    /**
     * @return the data before the change; null for a new person
     */
    @CheckForNull
    public DBPerson getOldData() {
        return _oldData;
    }

    @Nonnull
    public DBPerson getNewData() {
        return _newData;
    }
}
