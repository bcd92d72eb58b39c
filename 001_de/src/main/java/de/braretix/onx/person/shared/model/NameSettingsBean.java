package de.braretix.onx.person.shared.model;

import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;

/**
 * The name parts of one person, copied from other name settings.
 */
public class NameSettingsBean implements NameSettings, Serializable {

    private static final long serialVersionUID = 1L;

    private PersonId _personId;
    private String _title;
    private String _firstName;
    private String _lastName;
    private String _additionalTitle;

    protected NameSettingsBean() {
        // for serialization
    }

    public NameSettingsBean(final PersonId personId, final NameSettings settings) {
        _personId = personId;
        _title = settings.getTitle();
        _firstName = settings.getFirstName();
        _lastName = settings.getLastName();
        _additionalTitle = settings.getAdditionalTitle();
    }

    public PersonId getPersonId() {
        return _personId;
    }

    @Override
    public String getTitle() {
        return _title;
    }

    @Override
    public String getFirstName() {
        return _firstName;
    }

    @Override
    public String getLastName() {
        return _lastName;
    }

    @Override
    public String getAdditionalTitle() {
        return _additionalTitle;
    }
}
