/*
 * Enumerates the core apps; each constant carries an upper-case name, a lower-case simple name,
 * the theme attribute for its background colour, and an AppId built from the simple name. Lookups
 * go by constant name through valueOfOrNull or by AppId through byAppId. Both return null instead
 * of throwing when nothing matches.
 */
package de.braretix.onx.appswitcher.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * enum der Kernapps
 */
@ParametersAreNonnullByDefault
public enum CoreApp {
    CONVERSATIONS("CONVERSATIONS", "chat", ThemeAttributeType.APP_CHAT_BACKGROUND_COLOR),
    SOCIAL("SOCIAL", "connect", ThemeAttributeType.APP_CONNECT_BACKGROUND_COLOR),
    DRIVE("DRIVE", "drive", ThemeAttributeType.APP_DRIVE_BACKGROUND_COLOR),
    PEOPLE("PEOPLE", "people", ThemeAttributeType.APP_PEOPLE_BACKGROUND_COLOR),
    NEWS("NEWS", "news", ThemeAttributeType.APP_NEWS_BACKGROUND_COLOR),
    WIKI("WIKI", "wiki", ThemeAttributeType.APP_WIKI_BACKGROUND_COLOR),
    ADMIN("ADMIN", "admin", ThemeAttributeType.APP_ADMIN_BACKGROUND_COLOR);

    private final AppId _appId;
    private final String _name;
    private final String _simpleName;
    private final ThemeAttributeType _themeAttributeType;

    CoreApp(final String name, final String simpleName, final ThemeAttributeType themeAttributeType) {
        _name = name;
        _simpleName = simpleName;
        _themeAttributeType = themeAttributeType;
        // The AppId is built from the simple name, not the upper-case name, so CONVERSATIONS gets
        // its AppId from "chat".
        _appId = new AppId(simpleName);
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public String getSimpleName() {
        return _simpleName;
    }

    @Nonnull
    public ThemeAttributeType getThemeAttributeType() {
        return _themeAttributeType;
    }

    @CheckForNull
    public static CoreApp valueOfOrNull(final String name) {
        try {
            // Enum valueOf matches constant names, which equal _name for every constant here:
            // valueOfOrNull("CONVERSATIONS") yields CONVERSATIONS, while "chat" or null land in
            // the catch and give null.
            return valueOf(name);
        } catch (NullPointerException | IllegalArgumentException e) {
            return null;
        }
    }

    @CheckForNull
    public static CoreApp byAppId(final AppId appId) {
        // Linear scan over all constants that compares with AppId.equals, returning the first
        // match or null when no app's id matches.
        for (final CoreApp app : values()) {
            if (app.getAppId().equals(appId)) {
                return app;
            }
        }
        return null;
    }

    /**
     * Guava Function that maps an app to getName(), so DRIVE becomes "DRIVE".
     */
    public final static Function<CoreApp, String> TO_NAME =
            new NullPermeableFunction<CoreApp, String>() {
                @Override
                protected String applySafe(final CoreApp input) {
                    return input.getName();
                }
            };

    @Nonnull
    public AppId getAppId() {
        return _appId;
    }
}
