/*
 * Immutable entry for a core app that layers optional tenant overrides (name, colors, icon) on top
 * of a CoreApp value. The CoreApp supplies the app id, the fallback name and the theme attribute.
 * Visitors are dispatched to visitCoreApp.
 */
package de.braretix.onx.appswitcher.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.design.shared.model.ThemeAttributeType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A core app available to a user.
 */
@ParametersAreNonnullByDefault
public class UserCoreAppConfig extends UserAppConfig {

    private final CoreApp _app;
    private final String _name;
    private final String _appColor;
    private final String _iconDefaultUrl;

    public UserCoreAppConfig(final CoreApp app, @Nullable final String name, @Nullable final String appColor,
            @Nullable final String homeScreenAppColor, @Nullable final String icon,
            @Nullable final String iconDefaultUrl, final int position) {
        // The id is taken from the CoreApp rather than passed in, so app must be non-null before
        // super is called.
        super(app.getAppId(), icon, homeScreenAppColor, position);
        _app = app;
        _name = name;
        _appColor = appColor;
        _iconDefaultUrl = iconDefaultUrl;
    }

    @Nonnull
    public CoreApp getApp() {
        return _app;
    }

    /**
     * The configured name, else the name of the app.
     */
    @Nonnull
    public String getName() {
        // A blank or whitespace-only name counts as not configured, so "  " falls back to the
        // app's name.
        if (_name != null && !_name.trim().isEmpty()) {
            return _name;
        }
        final String simpleName = _app.getSimpleName();
        // Capitalizes only the first character of the simple name, e.g. "chat" becomes "Chat".
        return Character.toUpperCase(simpleName.charAt(0)) + simpleName.substring(1);
    }

    @CheckForNull
    public String getAppColor() {
        return _appColor;
    }

    @CheckForNull
    public String getIconDefaultUrl() {
        return _iconDefaultUrl;
    }

    /**
     * The design attribute holding the color of the app.
     */
    @Nonnull
    public ThemeAttributeType getThemeAttributeType() {
        // Comes from the CoreApp alone, independent of the configured appColor.
        return _app.getThemeAttributeType();
    }

    @Override
    public JustAppType getType() {
        return JustAppType.CORE;
    }

    @Override
    public <R> R visit(final Visitor<R> visitor) {
        return visitor.visitCoreApp(this);
    }

    @Override
    public String toString() {
        // Shows the raw configured name, so an app using the fallback name prints name=null.
        return MoreObjects.toStringHelper(this).add("app", _app).add("name", _name).add("position", getPosition())
                .toString();
    }
}
