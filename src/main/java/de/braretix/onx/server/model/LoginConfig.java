/*
 * An immutable set of login page settings fixed in the constructor and only read afterwards. It
 * holds whether account activation and requesting a new password are offered, the footer links, an
 * optional platform title, an optional favicon and one further boolean flag.
 */
package de.braretix.onx.server.model;

import com.ellebex.toro.common.shared.model.LoginFooterConfig;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The configuration the login app loads (as JSON) from /login/config.
 */
public final class LoginConfig {

    private final boolean _accountActivationPossible;

    private final boolean _requestNewPasswordPossible;

    private final ImmutableList<LoginFooterConfig> _footerLinks;

    private final String _platformTitle;

    private final String _favIcon;

    private final boolean _microsoftTeamsEnabled;

    public LoginConfig(final boolean accountActivationPossible, final boolean requestNewPasswordPossible,
            @Nonnull final List<LoginFooterConfig> footerLinks, @Nullable final String platformTitle, @Nullable final String favIcon,
            final boolean microsoftTeamsEnabled) {
        _accountActivationPossible = accountActivationPossible;
        _requestNewPasswordPossible = requestNewPasswordPossible;
        // The list is copied into an ImmutableList, so later changes to the caller's list do not
        // show here. Guava's copyOf throws a NullPointerException for a null list or a null
        // element.
        _footerLinks = ImmutableList.copyOf(footerLinks);
        _platformTitle = platformTitle;
        _favIcon = favIcon;
        _microsoftTeamsEnabled = microsoftTeamsEnabled;
    }

    public boolean isAccountActivationPossible() {
        return _accountActivationPossible;
    }

    public boolean isRequestNewPasswordPossible() {
        return _requestNewPasswordPossible;
    }

    /**
     * @return the footer pages with their titles and texts
     */
    @Nonnull
    public ImmutableList<LoginFooterConfig> getFooterLinks() {
        return _footerLinks;
    }

    /**
     * Null when the constructor was given null for the title.
     */
    @CheckForNull
    public String getPlatformTitle() {
        return _platformTitle;
    }

    /**
     * Null when the constructor was given null for the favicon.
     */
    @CheckForNull
    public String getFavIcon() {
        return _favIcon;
    }

    public boolean isMicrosoftTeamsEnabled() {
        return _microsoftTeamsEnabled;
    }
}
