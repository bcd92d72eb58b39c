/*
 * Declares the texts of the login page, mostly as title and description pairs for blocked,
 * inactive, unknown and otherwise failed logins. One entry takes the unknown user's identifier as
 * an argument.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;
import javax.annotation.Nonnull;

/**
 * Texts of the login page.
 */
@Properties.KeyPrefix("Login/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("LoginConstants")
public interface LoginConstants extends DynamicPropertyMessages {

    /**
     * blockedUserDescription and blockedUserTitle form one pair. The same title and description
     * pattern repeats for inactive users, other errors and unknown users.
     */
    @Properties.DefaultValue("Your account has been blocked. Please contact an administrator.")
    @Nonnull
    String blockedUserDescription();

    @Properties.DefaultValue("Blocked user")
    @Nonnull
    String blockedUserTitle();

    @Properties.DefaultValue("Your account is not active. Please contact an administrator.")
    @Nonnull
    String inactivateUserDescription();

    @Properties.DefaultValue("Inactivate user")
    @Nonnull
    String inactivateUserTitle();

    @Properties.DefaultValue("The login failed. Please try again later.")
    @Nonnull
    String otherLoginErrorDescription();

    @Properties.DefaultValue("Other login error")
    @Nonnull
    String otherLoginErrorTitle();

    @Properties.DefaultValue("To the login page")
    @Nonnull
    String toInternalLoginAfterFailedExternalLogin();

    /**
     * The only entry here with an argument; {0} is filled with the name the login was attempted
     * for.
     */
    @Properties.DefaultValue("There is no account for {0}.")
    @Nonnull
    String unknownUserDescription(String arg0);

    @Properties.DefaultValue("Unknown user")
    @Nonnull
    String unknownUserTitle();


}
