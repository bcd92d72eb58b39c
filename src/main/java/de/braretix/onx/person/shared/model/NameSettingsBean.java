package de.braretix.onx.person.shared.model;

import de.braretix.onx.common.shared.model.Field;
import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;

/**
 * The name parts of one person, copied from other name settings; the fields carry the person field ids, so
 * PersonValidator checks their length, the mandatory names and the modification restrictions.
 */
public class NameSettingsBean implements NameSettings, Serializable {

    private static final long serialVersionUID = 1L;

    private PersonId _personId;
    @Field(id = PersonFields.FIELD_ID_TITLE)
    private String _title;
    /**
     * Only first and last name carry required = true; title and additional title may be left out.
     */
    @Field(id = PersonFields.FIELD_ID_FIRSTNAME, required = true)
    private String _firstName;
    @Field(id = PersonFields.FIELD_ID_LASTNAME, required = true)
    private String _lastName;
    @Field(id = PersonFields.FIELD_ID_ADDITIONAL_TITLE)
    private String _additionalTitle;

    protected NameSettingsBean() {
        // for serialization
    }

    /**
     * Copies the four name parts and does not keep settings; settings must not be null. The person
     * id comes separately because NameSettings has none.
     */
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
