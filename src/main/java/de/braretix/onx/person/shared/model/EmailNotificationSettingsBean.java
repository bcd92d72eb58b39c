package de.braretix.onx.person.shared.model;

import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;

/**
 * The notification email settings of one person, with whether the person may see (and change) them.
 */
public class EmailNotificationSettingsBean implements EmailNotificationSettings, Serializable {

    private static final long serialVersionUID = 1L;

    private PersonId _personId;
    private boolean _emailNotificationConcernMe;
    private boolean _chatEmailNotificationEnabled;
    private boolean _emailNotificationsVisible;

    protected EmailNotificationSettingsBean() {
        // for serialization
    }

    /**
     * Takes the values the person entered.
     */
    public EmailNotificationSettingsBean(final PersonId personId, final EmailNotificationSettings settings) {
        // settings must not be null; its flags are copied once, so later changes to it are not
        // seen here.
        _personId = personId;
        _emailNotificationConcernMe = settings.isEmailNotificationConcernMe();
        // _emailNotificationsVisible stays false in both constructors; only the setter turns it
        // on.
        _chatEmailNotificationEnabled = settings.isChatEmailNotificationEnabled();
    }

    /**
     * Combines the stored settings with the chat setting kept by the chat service.
     */
    public EmailNotificationSettingsBean(final DBEmailNotificationSettings settings, final boolean chatEmailNotificationEnabled) {
        // The stored row holds only the concern-me flag, so the chat flag has to be passed in
        // separately.
        _personId = settings.getPersonId();
        _emailNotificationConcernMe = settings.isEmailNotificationsActivated();
        _chatEmailNotificationEnabled = chatEmailNotificationEnabled;
    }

    public PersonId getPersonId() {
        return _personId;
    }

    @Override
    public boolean isEmailNotificationConcernMe() {
        return _emailNotificationConcernMe;
    }

    @Override
    public boolean isChatEmailNotificationEnabled() {
        return _chatEmailNotificationEnabled;
    }

    public boolean isEmailNotificationsVisible() {
        return _emailNotificationsVisible;
    }

    public void setEmailNotificationsVisible(final boolean emailNotificationsVisible) {
        _emailNotificationsVisible = emailNotificationsVisible;
    }
}
