package de.braretix.onx.appswitcher.model;

import de.braretix.onx.appswitcher.shared.model.AppId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An app available to a user.
 */
@ParametersAreNonnullByDefault
public abstract class UserAppConfig {

    /**
     * Visitor over the kinds of apps.
     *
     * @param <R> result type
     */
    @ParametersAreNonnullByDefault
    public interface Visitor<R> {

        R visitCoreApp(UserCoreAppConfig config);

        R visitExternalApp(UserExternalAppConfig config);
    }

    private final AppId _appId;
    private final String _icon;
    private final String _homeScreenAppColor;
    /**
     * Place on the home screen, as returned by getPosition.
     */
    private final int _position;

    /**
     * Icon and home screen color may be null. The position is stored unchecked.
     */
    protected UserAppConfig(final AppId appId, @CheckForNull final String icon,
            @CheckForNull final String homeScreenAppColor, final int position) {
        _appId = appId;
        _icon = icon;
        _homeScreenAppColor = homeScreenAppColor;
        _position = position;
    }

    @Nonnull
    public AppId getAppId() {
        return _appId;
    }

    @Nonnull
    public abstract JustAppType getType();

    /**
     * The uploaded icon ("DOCUMENT,&lt;id&gt;"), null if the default icon is used.
     */
    @CheckForNull
    public String getIcon() {
        return _icon;
    }

    @CheckForNull
    public String getHomeScreenAppColor() {
        return _homeScreenAppColor;
    }

    /**
     * Position on the home screen.
     */
    public int getPosition() {
        return _position;
    }

    /**
     * Each subclass calls its own Visitor method, so a new kind of app needs a new Visitor method
     * and an implementation in every visitor.
     */
    public abstract <R> R visit(Visitor<R> visitor);
}
