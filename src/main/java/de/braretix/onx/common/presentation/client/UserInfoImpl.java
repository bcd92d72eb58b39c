/*
 * Reports login state by asking the login manager on every call. It keeps one LoggedInUserInfoImpl
 * for the current person and rebuilds it when that person changes. Logging out clears the cached
 * object.
 */
package de.braretix.onx.common.presentation.client;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;

import de.braretix.onx.common.shared.model.PersonId;

public class UserInfoImpl implements UserInfo {
    /**
     * The cached info object and the person id it was built for. Both are null while no one is
     * logged in.
     */
    private LoggedInUserInfoImpl _loggedInUserInfoImpl = null;
    private PersonId _loggedInUserInfoPersonId = null;

    @Override
    public boolean isLoggedIn() {
        // Logged in means the login manager currently returns a non-null person id.
        final PersonId loggedIn = getLoggedInPersonId();
        return loggedIn != null;
    }

    @Override
    public PersonId getLoggedInPersonId() {
        return LoginManagerImpl.getInstance().getPersonId();
    }

    @Override
    public LoggedInUserInfo getLoggedInUserInfo() {
        // Created on the first call made while logged in, and created again whenever the
        // logged-in person changes.
        final PersonId loggedIn = getLoggedInPersonId();
        // Both cached fields are reset, so the next login always builds a fresh object.
        if (loggedIn == null) { // not logged in!
            _loggedInUserInfoImpl = null;
            _loggedInUserInfoPersonId = null;
            return null;
        }
        // Compares ids with equals, so a different person logging in gets a new object, while the
        // same person keeps the existing one.
        if (_loggedInUserInfoImpl == null || !loggedIn.equals(_loggedInUserInfoPersonId)) {
            _loggedInUserInfoImpl =
                    new LoggedInUserInfoImpl(loggedIn);
            _loggedInUserInfoPersonId = loggedIn;
        }
        return _loggedInUserInfoImpl;
    }

}
