package de.braretix.onx.mail.business.model;

import javax.annotation.Nonnull;

/**
 * The footer of the HTML mails: site title and links to the platform and to the notification
 * settings.
 */
public class FooterMailModel {

    private final String _siteTitle;
    private final String _homeUrl;
    private final String _settingsUrl;

    public FooterMailModel(@Nonnull final String siteTitle, @Nonnull final String homeUrl,
            @Nonnull final String settingsUrl) {
        _siteTitle = siteTitle;
        _homeUrl = homeUrl;
        _settingsUrl = settingsUrl;
    }

    @Nonnull
    public String getSiteTitle() {
        return _siteTitle;
    }

    @Nonnull
    public String getHomeUrl() {
        return _homeUrl;
    }

    /**
     * Link to the notification settings of the recipient.
     */
    @Nonnull
    public String getSettingsUrl() {
        return _settingsUrl;
    }
}
