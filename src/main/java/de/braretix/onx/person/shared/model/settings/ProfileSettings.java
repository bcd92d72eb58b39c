package de.braretix.onx.person.shared.model.settings;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;

import java.io.Serializable;

/**
 * What the account settings page of a person shows: the actions the viewer may perform on the
 * account, whether the notification email section is shown, the email address and the number of
 * app logins.
 */
public class ProfileSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private ImmutableSet<Action> _may;
    private boolean _displayEmailNotificationSection;
    private String _email;
    private long _mobileDevicesCount;

    protected ProfileSettings() {
        // for serialization
    }

    /**
     * Only the actions are required; the email section flag, the address and the device count are
     * set afterwards and default to false, null and zero.
     */
    public ProfileSettings(final ImmutableSet<Action> may) {
        _may = may;
    }

    public ImmutableSet<Action> getMay() {
        return _may;
    }

    /**
     * Named without the usual is-prefix, so bean-style introspection that looks for getters does
     * not find this property.
     */
    public boolean displayEmailNotificationSection() {
        return _displayEmailNotificationSection;
    }

    public void setDisplayEmailNotificationSection(final boolean displayEmailNotificationSection) {
        _displayEmailNotificationSection = displayEmailNotificationSection;
    }

    public String getEmail() {
        return _email;
    }

    public void setEmail(final String email) {
        _email = email;
    }

    public long getMobileDevicesCount() {
        return _mobileDevicesCount;
    }

    public void setMobileDevicesCount(final long mobileDevicesCount) {
        _mobileDevicesCount = mobileDevicesCount;
    }
}
