package de.braretix.onx.heartbeat.business;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Checks the health of the authentication service over its internal API
 * ({@code just-auth.internal.url}).
 */
@Service
@ParametersAreNonnullByDefault
public class AuthenticationInternalApiConnector {

    private final String _authInternalBaseUrl;
    private final RestTemplate _restTemplate;

    public AuthenticationInternalApiConnector(@Value("${just-auth.internal.url}") final String authInternalBaseUrl,
            @Qualifier("defaultRestTemplate") final RestTemplate restTemplate) {
        _authInternalBaseUrl = authInternalBaseUrl;
        _restTemplate = restTemplate;
    }

    /**
     * @throws org.springframework.web.client.RestClientException if the service is not reachable or
     *             answers with a status other than 2xx
     */
    public void checkHealth() {
        // The response body is ignored; only the exception RestTemplate throws on failure signals
        // bad health. The base URL is joined as is, so a trailing "/" in the property gives a
        // double slash.
        _restTemplate.getForEntity(_authInternalBaseUrl + "/monitoring/health", String.class);
    }
}
