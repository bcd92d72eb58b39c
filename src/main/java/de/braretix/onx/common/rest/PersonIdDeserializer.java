/*
 * Binds the shared number id reader to IdType.PERSON_ID, so "PERSON,42" and a bare 42 both become
 * a PersonId of 42.
 */
package de.braretix.onx.common.rest;

import de.braretix.onx.common.server.model.IdType;
import de.braretix.onx.common.shared.model.PersonId;

/**
 * Reads a {@link PersonId} from {@code "PERSON,42"} or {@code 42}.
 */
public class PersonIdDeserializer extends AbstractLongIdDeserializer<PersonId> {

    private static final long serialVersionUID = 1L;

    public PersonIdDeserializer() {
        super(PersonId.class, IdType.PERSON_ID);
    }

    @Override
    protected PersonId create(final long id) {
        // Only wraps the already parsed number.
        return new PersonId(id);
    }
}
