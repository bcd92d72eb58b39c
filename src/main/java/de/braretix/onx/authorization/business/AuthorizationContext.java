package de.braretix.onx.authorization.business;

import javax.annotation.Nonnull;

/**
 * The authorization context of a logged in user: checks actions and roles of that user.
 */
public interface AuthorizationContext extends SearchAuthorizationCheckContext, AuthorizationContextWithUserId {

    /**
     * @return the context for checks of other persons, sharing this context's caches
     */
    @Nonnull
    BasePersonIndependentAuthorizationContext getPersonIndependentAuthorizationContext();

    /**
     * This context always stands for a logged in user.
     */
    @Override
    default boolean isAuthenticatedUser() {
        return true;
    }

    /**
     * Never throws NotLoggedInException, because the user is logged in by definition.
     */
    @Override
    default AuthorizationContext asAuthorizationContext() {
        return this;
    }
}
