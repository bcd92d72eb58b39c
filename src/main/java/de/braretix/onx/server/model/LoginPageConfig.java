package de.braretix.onx.server.model;

/**
 * Which optional functions the login page offers.
 */
public final class LoginPageConfig {

    private final boolean _accountActivationPossible;

    private final boolean _requestNewPasswordPossible;

    /**
     * Immutable: the flags are fixed when built, so a settings change needs a new instance.
     */
    public LoginPageConfig(final boolean accountActivationPossible, final boolean requestNewPasswordPossible) {
        _accountActivationPossible = accountActivationPossible;
        _requestNewPasswordPossible = requestNewPasswordPossible;
    }

    /**
     * @return whether a user can activate his account from the login page
     */
    public boolean isAccountActivationPossible() {
        return _accountActivationPossible;
    }

    /**
     * @return whether a user can ask for a new password
     */
    public boolean isRequestNewPasswordPossible() {
        return _requestNewPasswordPossible;
    }
}
