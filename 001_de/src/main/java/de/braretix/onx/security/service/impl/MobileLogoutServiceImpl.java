package de.braretix.onx.security.service.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.oauth.business.OAuthTokenReadDataService;
import de.braretix.onx.security.oauth.business.OAuthTokenWriteDataService;
import de.braretix.onx.security.service.MobileLogoutService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link MobileLogoutService} over the OAuth tokens issued to persons.
 */
@Service
public class MobileLogoutServiceImpl implements MobileLogoutService {

    @Autowired
    private OAuthTokenReadDataService _tokenReadDataService;

    @Autowired
    private OAuthTokenWriteDataService _tokenWriteDataService;

    @Override
    public long countMobileLogins(final PersonId personId) {
        return _tokenReadDataService.countTokensForPerson(personId);
    }

    @Override
    public void logoutFromMobileDevices(final PersonId personId) {
        _tokenWriteDataService.removeTokensForPersons(ImmutableSet.of(personId));
    }
}
