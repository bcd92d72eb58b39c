package de.braretix.onx.authorization.presentation.client;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface LoginManager {

    @ParametersAreNonnullByDefault
    public interface LoginCallback {

        /**
         * Notify callback that user is logged in with the given personId.
         */
        void isLoggedIn(final PersonId loggedInUserId);

        /**
         * Notify callback that no user is logged in.
         */
        void isNotLoggedIn();

    }

    /**
     * Notify callback about current login state
     */
    void isLoggedIn(final LoginCallback loginCallback);

}
