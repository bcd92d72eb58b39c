/*
 * Holds a profile's birthday, who may see it and its time zone as an immutable value. The birthday
 * is copied both when it comes in and when it goes out, so neither the caller's Date nor a
 * returned Date can change the stored one.
 */
package de.braretix.onx.profile.model;

import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.TimeZone;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * The personal data of a profile: birthday, who may see it, and the time zone. Every part may be
 * null.
 */
public final class ProfilePersonalData {

    private final Date _birthday;
    private final BirthdayVisibility _birthdayVisibility;
    private final TimeZone _timezone;

    public ProfilePersonalData(@Nullable final Date birthday, @Nullable final BirthdayVisibility birthdayVisibility,
            @Nullable final TimeZone timezone) {
        // A Date is mutable, so the constructor keeps its own copy; a null birthday stays null.
        _birthday = birthday != null ? new Date(birthday.getTime()) : null;
        _birthdayVisibility = birthdayVisibility;
        _timezone = timezone;
    }

    @CheckForNull
    public Date getBirthday() {
        // Returns a fresh copy on each call, so changing the result leaves this object unchanged.
        return _birthday != null ? new Date(_birthday.getTime()) : null;
    }

    @CheckForNull
    public BirthdayVisibility getBirthdayVisibility() {
        return _birthdayVisibility;
    }

    @CheckForNull
    public TimeZone getTimezone() {
        return _timezone;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("birthday", _birthday).add("birthdayVisibility", _birthdayVisibility)
                .add("timezone", _timezone).toString();
    }
}
