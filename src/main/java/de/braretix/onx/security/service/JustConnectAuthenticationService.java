package de.braretix.onx.security.service;

import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.LoginException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Checks the login name and password of a person, e.g. for the administration console.
 */
public interface JustConnectAuthenticationService {

    /**
     * @return the person with this login name and password
     * @throws LoginException if there is no such person, the password is wrong, or the account may
     *             not log in (inactive, blocked, deleted or locked)
     */
    @Nonnull
    DBPerson authenticate(@Nullable String username, @Nullable String password) throws LoginException;
}
