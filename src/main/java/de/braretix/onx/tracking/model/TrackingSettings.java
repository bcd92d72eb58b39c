package de.braretix.onx.tracking.model;

import com.google.common.base.MoreObjects;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.apache.ibatis.annotations.AutomapConstructor;

/**
 * The web analytics (Matomo) settings of a tenant. The auth token is a secret: it stays out of
 * {@link #toString()}.
 */
public final class TrackingSettings {

    /**
     * No tracking and no cookie banner.
     */
    public static final TrackingSettings NONE = new TrackingSettings(null, null, null, false);

    private String _matomoUrl;

    private String _matomoSiteId;

    private String _matomoAuthToken;

    private boolean _cookieBannerEnabled;

    /**
     * Also used by MyBatis (columns in this order).
     */
    @AutomapConstructor
    public TrackingSettings(@Nullable final String matomoUrl, @Nullable final String matomoSiteId,
            @Nullable final String matomoAuthToken, final boolean cookieBannerEnabled) {
        // MyBatis fills this constructor by position. The first three parameters are all Strings,
        // so reordering them would compile and silently swap url, site id and token.
        _matomoUrl = matomoUrl;
        _matomoSiteId = matomoSiteId;
        _matomoAuthToken = matomoAuthToken;
        _cookieBannerEnabled = cookieBannerEnabled;
    }

    @CheckForNull
    public String getMatomoUrl() {
        return _matomoUrl;
    }

    @CheckForNull
    public String getMatomoSiteId() {
        return _matomoSiteId;
    }

    @CheckForNull
    public String getMatomoAuthToken() {
        return _matomoAuthToken;
    }

    public boolean isCookieBannerEnabled() {
        return _cookieBannerEnabled;
    }

    /**
     * The mobile apps track only when a Matomo server and site are configured.
     */
    public boolean isMobileTrackingEnabled() {
        // Only url and site id count; token and cookie flag do not. E.g. url "  " with site id "3"
        // gives false.
        return !isBlank(_matomoUrl) && !isBlank(_matomoSiteId);
    }

    private static boolean isBlank(@Nullable final String s) {
        // trim strips only characters up to U+0020, so other Unicode spaces count as text.
        return s == null || s.trim().isEmpty();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("matomoUrl", _matomoUrl)
                .add("matomoSiteId", _matomoSiteId)
                .add("cookieBannerEnabled", _cookieBannerEnabled)
                .toString();
    }
}
