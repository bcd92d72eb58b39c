package de.braretix.onx.license.shared.server.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * The content of a verified licence file.
 */
public final class LicenseModel {

    /**
     * All fields are final and Joda DateTime is immutable, so an instance never changes after
     * construction.
     */
    private final String _domains;
    private final DateTime _expiry;
    private final int _users;

    /**
     * @param domains the licensed domains as wildcard list
     * @param expiry the start of the expiry day, null if the licence does not expire
     * @param users the maximum of users, {@link Integer#MAX_VALUE} for no limit
     */
    public LicenseModel(@Nullable final String domains, @Nullable final DateTime expiry, final int users) {
        _domains = domains;
        _expiry = expiry;
        _users = users;
    }

    @CheckForNull
    public String getDomains() {
        return _domains;
    }

    @CheckForNull
    public DateTime getExpiry() {
        return _expiry;
    }

    /**
     * Integer.MAX_VALUE means no limit, so a plain comparison with a user count needs no special
     * case.
     */
    public int getUsers() {
        return _users;
    }

    @Override
    public String toString() {
        return "LicenseModel[domains=" + _domains + ", expiry=" + _expiry + ", users=" + _users + "]";
    }
}
