package de.braretix.onx.person.shared.model;

/**
 * The name parts of a person.
 */
public interface NameSettings {

    /**
     * Nothing here forbids null; NameSettingsBean marks only first and last name as required.
     */
    String getTitle();

    String getFirstName();

    String getLastName();

    String getAdditionalTitle();
}
