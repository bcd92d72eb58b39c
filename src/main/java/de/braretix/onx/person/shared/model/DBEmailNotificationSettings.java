/*
 * Holds one stored row of a person's notification email switch: the person id and whether emails
 * about notifications that concern the person are on. Rows can be built empty for the persistence
 * layer and filled through setters, or built from an EmailNotificationSettings. Built that way,
 * only its concern-me flag is copied and the chat flag is not stored here. GET_PERSON_ID maps rows
 * to their person ids, e.g. in Guava collection transforms.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;

import javax.annotation.Nullable;

/**
 * The stored notification email setting of a person (table row).
 */
public class DBEmailNotificationSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Gives the person id; null stays null.
     */
    public static final Function<DBEmailNotificationSettings, PersonId> GET_PERSON_ID = new Function<DBEmailNotificationSettings, PersonId>() {
        @Override
        public PersonId apply(@Nullable final DBEmailNotificationSettings input) {
            // A null row maps to null instead of throwing.
            return input != null ? input.getPersonId() : null;
        }
    };

    private PersonId _personId;
    private boolean _emailNotificationsActivated;

    public DBEmailNotificationSettings() {
        // for the persistence layer
    }

    public DBEmailNotificationSettings(final PersonId personId, final boolean emailNotificationsActivated) {
        _personId = personId;
        _emailNotificationsActivated = emailNotificationsActivated;
    }

    public DBEmailNotificationSettings(final PersonId personId, final EmailNotificationSettings settings) {
        // Only the concern-me flag is copied; the chat flag has no field in this class.
        this(personId, settings.isEmailNotificationConcernMe());
    }

    public PersonId getPersonId() {
        return _personId;
    }

    public void setPersonId(final PersonId personId) {
        _personId = personId;
    }

    public boolean isEmailNotificationsActivated() {
        return _emailNotificationsActivated;
    }

    public void setEmailNotificationsActivated(final boolean emailNotificationsActivated) {
        _emailNotificationsActivated = emailNotificationsActivated;
    }

    @Override
    public String toString() {
        return "DBEmailNotificationSettings[" + _personId + ", " + _emailNotificationsActivated + "]";
    }
}
