package de.braretix.onx.person.shared.model;

import java.io.Serializable;

/**
 * A person teaser and the message the person sent, e.g. with a contact invitation.
 */
public class PersonTeaserWithMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private PersonTeaserModel _teaser;
    private String _message;

    protected PersonTeaserWithMessage() {
        // for serialization
    }

    /**
     * The teaser may be a placeholder of a hidden person; the message is kept either way.
     */
    public PersonTeaserWithMessage(final PersonTeaserModel teaser, final String message) {
        _teaser = teaser;
        _message = message;
    }

    public PersonTeaserModel getTeaser() {
        return _teaser;
    }

    public String getMessage() {
        return _message;
    }
}
