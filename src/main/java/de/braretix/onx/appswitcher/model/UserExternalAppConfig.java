/*
 * Immutable entry for an external app: a link with a URL, an OpenUrlIn mode, a name and an
 * optional icon and color. Unlike core apps, the caller supplies the app id; AppConfigServiceImpl
 * builds it from the external config's id. Visitors are dispatched to visitExternalApp.
 */
package de.braretix.onx.appswitcher.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.ada.model.OpenUrlIn;
import de.braretix.onx.appswitcher.shared.model.AppId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An external app (link to another application) available to a user.
 */
@ParametersAreNonnullByDefault
public class UserExternalAppConfig extends UserAppConfig {

    private final String _name;
    private final String _url;
    private final OpenUrlIn _openUrlIn;
    private final String _iconDefaultUrl;

    public UserExternalAppConfig(final AppId appId, final String name, final String url, final OpenUrlIn openUrlIn,
            @Nullable final String homeScreenAppColor, @Nullable final String icon,
            @Nullable final String iconDefaultUrl, final int position) {
        // The home-screen color, the icon and the position go to the shared base class, while
        // name, URL and open mode stay here.
        super(appId, icon, homeScreenAppColor, position);
        _name = name;
        _url = url;
        _openUrlIn = openUrlIn;
        _iconDefaultUrl = iconDefaultUrl;
    }

    @Nonnull
    public String getName() {
        // Returned as stored, with no fallback for blank names as core apps have.
        return _name;
    }

    @Nonnull
    public String getUrl() {
        return _url;
    }

    @Nonnull
    public OpenUrlIn getOpenUrlIn() {
        return _openUrlIn;
    }

    @CheckForNull
    public String getIconDefaultUrl() {
        return _iconDefaultUrl;
    }

    @Override
    public JustAppType getType() {
        return JustAppType.EXTERNAL;
    }

    @Override
    public <R> R visit(final Visitor<R> visitor) {
        // Lets callers handle core and external apps without instanceof checks.
        return visitor.visitExternalApp(this);
    }

    @Override
    public String toString() {
        // The output includes the app id and URL but leaves out the open mode and the icon.
        return MoreObjects.toStringHelper(this).add("appId", getAppId()).add("name", _name).add("url", _url)
                .toString();
    }
}
