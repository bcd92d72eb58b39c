/*
 * Calls an internal auth service over HTTP through a shared RestTemplate to delete or count a
 * person's mobile tokens. The person is addressed by profile id under a base URL taken from
 * configuration.
 */
package de.braretix.onx.auth;

import de.braretix.onx.common.shared.model.PersonId;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class AuthInternalConnector {
    private final String _authInternalBaseUrl;
    private final RestTemplate _restTemplate;

    public AuthInternalConnector(final @Value("${just-auth.internal.url}") String authInternalBaseUrl,
                                 final @Qualifier("defaultRestTemplate") RestTemplate restOperations) {
        _restTemplate = restOperations;
        _authInternalBaseUrl = authInternalBaseUrl;
    }

    public void deleteMobileTokensForPerson(final PersonId personId) {
        // RestTemplate expands the profile id into the {profileId} URI template variable.
        _restTemplate.delete(_authInternalBaseUrl + "/token/mobile/{profileId}", personId.asProfileId());
    }

    public long countMobileTokensForPerson(final PersonId personId) {
        final Long result = _restTemplate.getForObject(_authInternalBaseUrl + "/token/mobile/{profileId}/count", Long.class, personId.asProfileId());
        // A response with no body counts as zero tokens rather than null.
        return result != null ? result : 0L;
    }

}
