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

    @Properties.DefaultValue("Blocked user description")
    @Nonnull
    String blockedUserDescription();

    @Properties.DefaultValue("Blocked user")
    @Nonnull
    String blockedUserTitle();

    @Properties.DefaultValue("Inactivate user description")
    @Nonnull
    String inactivateUserDescription();

    @Properties.DefaultValue("Inactivate user")
    @Nonnull
    String inactivateUserTitle();

    @Properties.DefaultValue("Other login error description")
    @Nonnull
    String otherLoginErrorDescription();

    @Properties.DefaultValue("Other login error")
    @Nonnull
    String otherLoginErrorTitle();

    @Properties.DefaultValue("To the login page")
    @Nonnull
    String toInternalLoginAfterFailedExternalLogin();

    @Properties.DefaultValue("There is no account for {0}.")
    @Nonnull
    String unknownUserDescription(String arg0);

    @Properties.DefaultValue("Unknown user")
    @Nonnull
    String unknownUserTitle();


}
