package de.braretix.onx.person.shared.model;

import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;

/**
 * A person and the message he sent, e.g. with a contact invitation.
 */
public class PersonIdWithMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private PersonId _id;
    private String _message;

    public PersonIdWithMessage() {
        // for the persistence layer
    }

    /**
     * Both values are stored as given and neither is checked for null. The setters let the
     * persistence layer fill the fields after the no-argument constructor.
     */
    public PersonIdWithMessage(final PersonId id, final String message) {
        _id = id;
        _message = message;
    }

    public PersonId getId() {
        return _id;
    }

    public void setId(final PersonId id) {
        _id = id;
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(final String message) {
        _message = message;
    }
}
