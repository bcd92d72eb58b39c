/*
 * Removes the tokens the token store treats as expired at the current instant and logs how many
 * rows were deleted.
 */
package de.braretix.onx.security.oauth.business.impl;

import de.braretix.onx.security.oauth.business.OAuthExpiredTokenService;
import de.braretix.onx.security.oauth.business.OAuthTokenWriteDataService;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link OAuthExpiredTokenService} over the token store.
 */
@Service
public class OAuthExpiredTokenServiceImpl implements OAuthExpiredTokenService {

    private static final Logger LOG = LoggerFactory.getLogger(OAuthExpiredTokenServiceImpl.class);

    @Autowired
    private OAuthTokenWriteDataService _tokenWriteDataService;

    @Override
    public void deleteExpiredTokens() {
        // The store turns the instant into a java.util.Date, so the zone of DateTime.now() has no
        // effect on which tokens go.
        final int removed = _tokenWriteDataService.removeExpiredTokens(DateTime.now());
        LOG.info("Deleted {} expired OAuth tokens", removed);
    }
}
