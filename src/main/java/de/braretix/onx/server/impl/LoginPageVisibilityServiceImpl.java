package de.braretix.onx.server.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.server.LoginPageVisibilityService;
import de.braretix.onx.server.model.LoginPageConfig;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Decides from the settings what the login page offers: account activation when activation via opt-in
 * is enabled (and only to users who are not logged in), a new password when password reset is enabled.
 */
@Service
@ParametersAreNonnullByDefault
public class LoginPageVisibilityServiceImpl implements LoginPageVisibilityService {

    private final Settings _settings;

    @Autowired
    public LoginPageVisibilityServiceImpl(final Settings settings) {
        _settings = settings;
    }

    @Override
    public boolean isActivationPossible(final AuthorizationCheckContext context) {
        // Logged-in users never get activation, even when opt-in is enabled.
        return _settings.isActivationViaOptInEnabled() && !context.isAuthenticatedUser();
    }

    @Override
    public boolean isRequestNewPasswordPossible() {
        return _settings.isPasswordResetEnabled();
    }

    @Nonnull
    @Override
    public LoginPageConfig getLoginPageConfig(final AuthorizationCheckContext context) {
        // Both flags are read from the settings on every call, so a settings change applies to the
        // next page built.
        return new LoginPageConfig(isActivationPossible(context), isRequestNewPasswordPossible());
    }
}
