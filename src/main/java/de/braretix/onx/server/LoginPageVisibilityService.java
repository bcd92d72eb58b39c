package de.braretix.onx.server;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.server.model.LoginPageConfig;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Visibility for login page.
 */
@ParametersAreNonnullByDefault
public interface LoginPageVisibilityService
{
	/**
	 * Whether creating a new authentication account from ExternalUser is possible.
	 *
	 * @param context provides user data to check more complex visibility rules.
	 */
	boolean isActivationPossible(AuthorizationCheckContext context);

	/**
	 * Whether setting an individual password is possible.
	 */
	boolean isRequestNewPasswordPossible();

	/**
	 * Return the config for this JuCo instance.
	 *
	 * @param context provides user data to check more complex visibility rules.
	 */
	@Nonnull
	LoginPageConfig getLoginPageConfig(AuthorizationCheckContext context);
}
