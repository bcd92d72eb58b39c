package de.braretix.onx.common.presentation.client;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;

/**
 * Information which relies on the logged in user.
 */
public interface UserInfo {
    boolean isLoggedIn();
    @CheckForNull
    public PersonId getLoggedInPersonId();
    @CheckForNull
    public LoggedInUserInfo getLoggedInUserInfo();
}
