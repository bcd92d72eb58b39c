package de.braretix.onx.license.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.gwt.user.client.rpc.IsSerializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * The licence details for administrators. Without a valid licence the domains and the expiry are
 * null and the maximum of users is 0.
 */
public class LicenseInfo implements IsSerializable {

    private String _domains;

    private DateWithoutTimezone _expiry;

    private int _maxUserLicense;

    private int _usedUserLicense;

    @Deprecated
    /* GWT only */
    public LicenseInfo() {
    }

    /**
     * @param expiry null if the licence does not expire
     * @param maxUserLicense {@link Integer#MAX_VALUE} for no limit
     */
    public LicenseInfo(@Nullable final String domains, @Nullable final DateWithoutTimezone expiry,
            final int maxUserLicense, final int usedUserLicense) {
        // No checks are made; the used count may exceed the maximum.
        _domains = domains;
        _expiry = expiry;
        _maxUserLicense = maxUserLicense;
        _usedUserLicense = usedUserLicense;
    }

    @CheckForNull
    public String getDomains() {
        return _domains;
    }

    @CheckForNull
    public DateWithoutTimezone getExpiry() {
        // Also null without a valid licence, so null alone does not mean the licence never
        // expires.
        return _expiry;
    }

    /**
     * Integer.MAX_VALUE means no limit; 0 means there is no valid licence.
     */
    public int getMaxUserLicense() {
        return _maxUserLicense;
    }

    public int getUsedUserLicense() {
        return _usedUserLicense;
    }
}
