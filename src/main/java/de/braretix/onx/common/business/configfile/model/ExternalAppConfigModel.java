package de.braretix.onx.common.business.configfile.model;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An external app as configured in the configuration file: its url, colour, icon, whether it is
 * shown inside an iframe and its initial visibility.
 */
public final class ExternalAppConfigModel {

    private final String _url;

    private final String _appColor;

    private final String _iconUrl;

    private final boolean _iFrameApp;

    private final InitialVisibility _initialVisibility;

    /**
     * iFrameApp is a boxed Boolean that is unboxed at once, so passing null throws a
     * NullPointerException here.
     */
    public ExternalAppConfigModel(@Nonnull final String url, @Nonnull final String appColor, @Nullable final String iconUrl,
            @Nonnull final Boolean iFrameApp, @Nonnull final InitialVisibility initialVisibility) {
        _url = url;
        _appColor = appColor;
        // The only field that may be null. toString then prints it as "null".
        _iconUrl = iconUrl;
        _iFrameApp = iFrameApp.booleanValue();
        _initialVisibility = initialVisibility;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("url", _url).add("appColor", _appColor).add("iconUrl", _iconUrl)
                .add("iFrameApp", _iFrameApp).add("initialVisibility", _initialVisibility).toString();
    }
}
