package com.ellebex.toro.account.shared.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.model.settings.PersonSettings;

import java.io.Serializable;

/**
 * What the client learns about the logged in user when it starts: the user's teaser, the checked
 * actions he may perform and his settings.
 */
public class LoginInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private PersonTeaserModel _person;
    private ImmutableSet<Action> _may;
    private PersonSettings _personSettings;

    /**
     * All fields start null, so a reader must handle a bean with no person, no actions or no
     * settings.
     */
    public LoginInfoBean() {
    }

    public PersonTeaserModel getPerson() {
        return _person;
    }

    public void setPerson(final PersonTeaserModel person) {
        _person = person;
    }

    /**
     * @return those of the checked actions the user may perform
     */
    public ImmutableSet<Action> getMay() {
        // Null if setMay was never called.
        return _may;
    }

    public void setMay(final ImmutableSet<Action> may) {
        _may = may;
    }

    public PersonSettings getPersonSettings() {
        return _personSettings;
    }

    public void setPersonSettings(final PersonSettings personSettings) {
        _personSettings = personSettings;
    }
}
