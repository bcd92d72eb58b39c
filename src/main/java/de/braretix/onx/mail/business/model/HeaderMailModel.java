package de.braretix.onx.mail.business.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The header of the HTML mails: site title, logo and link to the platform.
 */
public class HeaderMailModel {

    private final String _siteTitle;
    private final String _logoUrl;
    private final String _homeUrl;

    /**
     * Only the logo may be null. A header without a logo carries null, not an empty string, and
     * nothing is checked at runtime.
     */
    public HeaderMailModel(@Nonnull final String siteTitle, @Nullable final String logoUrl, @Nonnull final String homeUrl) {
        _siteTitle = siteTitle;
        _logoUrl = logoUrl;
        _homeUrl = homeUrl;
    }

    @Nonnull
    public String getSiteTitle() {
        return _siteTitle;
    }

    /**
     * URL of the logo, null if no logo is configured.
     */
    @CheckForNull
    public String getLogoUrl() {
        return _logoUrl;
    }

    @Nonnull
    public String getHomeUrl() {
        return _homeUrl;
    }
}
