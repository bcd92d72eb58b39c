package de.braretix.onx.common.presentation.client;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;

import de.braretix.onx.common.shared.model.PersonId;

/**
 * Login state is read live from LoginManagerImpl each time.
 */
public class UserInfoImpl implements UserInfo {
    private LoggedInUserInfoImpl _loggedInUserInfoImpl = null;

    @Override
    public boolean isLoggedIn() {
        final PersonId loggedIn = getLoggedInPersonId();
        return loggedIn != null;
    }

    @Override
    public PersonId getLoggedInPersonId() {
        final PersonId loggedIn = LoginManagerImpl.getInstance().getPersonId();
        return loggedIn;
    }

    @Override
    public LoggedInUserInfo getLoggedInUserInfo() {
        // Created once, on the first call made while logged in. It is not refreshed afterwards, so
        // a later login change keeps the old person.
        if (_loggedInUserInfoImpl == null) {
            final PersonId loggedIn = getLoggedInPersonId();
            if (loggedIn == null) { // not logged in!
                return null;
            }
            _loggedInUserInfoImpl =
                    new LoggedInUserInfoImpl(loggedIn);
        }
        return _loggedInUserInfoImpl;
    }

}
