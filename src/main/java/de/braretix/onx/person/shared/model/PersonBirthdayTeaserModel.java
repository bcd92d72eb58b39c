/*
 * Pairs a person teaser with a birthday in one serializable value, set once in the constructor
 * with no setters; the no-argument constructor serves serialization only.
 */
package de.braretix.onx.person.shared.model;

import com.ellebex.toro.account.shared.model.settings.Birthday;

import java.io.Serializable;

/**
 * A person with the birthday the viewer may see.
 */
public class PersonBirthdayTeaserModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private PersonTeaserModel _teaser;
    private Birthday _birthday;

    protected PersonBirthdayTeaserModel() {
        // for serialization
    }

    /**
     * Both references are stored as given, without null checks.
     */
    public PersonBirthdayTeaserModel(final PersonTeaserModel teaser, final Birthday birthday) {
        _teaser = teaser;
        _birthday = birthday;
    }

    public PersonTeaserModel getTeaser() {
        return _teaser;
    }

    public Birthday getBirthday() {
        return _birthday;
    }
}
