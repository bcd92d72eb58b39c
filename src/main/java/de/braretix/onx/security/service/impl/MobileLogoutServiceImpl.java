package de.braretix.onx.security.service.impl;

import de.braretix.onx.auth.AuthInternalConnector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.service.MobileLogoutService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link MobileLogoutService} over the mobile tokens that the auth service (just-auth) issued to
 * persons, reached through its internal API ({@link AuthInternalConnector}).
 */
@Service
public class MobileLogoutServiceImpl implements MobileLogoutService {

    @Autowired
    private AuthInternalConnector _authInternalConnector;

    @Override
    public long countMobileLogins(final PersonId personId) {
        // Nothing is stored here: the count and the removal both go through the connector on each
        // call.
        return _authInternalConnector.countMobileTokensForPerson(personId);
    }

    @Override
    public void logoutFromMobileDevices(final PersonId personId) {
        _authInternalConnector.deleteMobileTokensForPerson(personId);
    }
}
