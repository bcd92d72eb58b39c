/*
 * Holder pairing the LDAP URLs involved in a connection error with an optional message.
 */
package de.braretix.onx.monitoring.business.model;

import java.util.Arrays;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Value that holds data on a LDAP connection error.
 */
@ParametersAreNonnullByDefault
public class LdapConnectionError {
    private final String[] _urls;
    private final String _message;

    public LdapConnectionError(final String[] urls, @Nullable final String message) {
        _urls = urls;
        _message = message;
    }

    @Nonnull
    public String[] getUrls() {
        // Returns the very array passed to the constructor, not a copy, so changes made through it
        // are seen by every holder of this object.
        return _urls;
    }

    @CheckForNull
    public String getMessage() {
        return _message;
    }

    @Override
    public String toString() {
        return "LdapConnectionException{"
            + "urls=" + Arrays.toString(_urls)
            + ", message=" + _message + ", "
            + '}';
    }
}
