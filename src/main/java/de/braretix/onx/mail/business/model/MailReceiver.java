/*
 * Immutable value for one mail recipient: address, an optional display name, and the locale the
 * mail and its subject are written in.
 */
package de.braretix.onx.mail.business.model;

import com.google.common.base.MoreObjects;

import java.util.Locale;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The recipient of a mail: address, name (if known) and the locale the mail is written in.
 */
@ParametersAreNonnullByDefault
public class MailReceiver {

    private final String _email;
    private final String _name;
    private final Locale _locale;

    public MailReceiver(final String email, @Nullable final String name, final Locale locale) {
        _email = email;
        _name = name;
        _locale = locale;
    }

    @Nonnull
    public String getEmail() {
        return _email;
    }

    @CheckForNull
    public String getName() {
        return _name;
    }

    @Nonnull
    public Locale getLocale() {
        return _locale;
    }

    @Override
    public String toString() {
        // Guava's toStringHelper prints a missing name as "name=null" rather than omitting it.
        return MoreObjects.toStringHelper(this).add("email", _email).add("name", _name).add("locale", _locale)
                .toString();
    }
}
