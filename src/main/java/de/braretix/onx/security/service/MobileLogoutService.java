package de.braretix.onx.security.service;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

/**
 * The logins of a person in the mobile apps, which hold tokens of the auth service.
 */
public interface MobileLogoutService {

    /**
     * @return the number of app logins (tokens) of the person
     */
    long countMobileLogins(@Nonnull PersonId personId);

    /**
     * Ends all app logins of the person: its tokens are removed.
     */
    void logoutFromMobileDevices(@Nonnull PersonId personId);
}
