/*
 * Contract for finding which apps a user may use. It gives them in three forms: full app configs,
 * core app configs, or bare app ids. Every method takes a context that carries the user id, so
 * each result depends on that user's authorizations.
 */
package de.braretix.onx.appswitcher.business;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.appswitcher.model.UserAppConfig;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The apps available to a user, in home screen order.
 */
@ParametersAreNonnullByDefault
public interface AppConfigService {

    @Nonnull
    ImmutableList<UserAppConfig> getAvailableAppConfigs(AuthorizationCheckContextWithUserId authCtx);

    @Nonnull
    ImmutableList<UserCoreAppConfig> getAvailableCoreAppsConfigs(AuthorizationCheckContextWithUserId authCtx);

    @Nonnull
    ImmutableList<AppId> getAvailableAppIds(AuthorizationCheckContextWithUserId authCtx);
}
