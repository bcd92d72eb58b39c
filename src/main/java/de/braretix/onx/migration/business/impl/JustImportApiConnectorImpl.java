package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.business.JustImportApiConnector;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * REST client of the import service's internal API; only present when its URL
 * ({@code just-import.internalApi.url}) is configured.
 */
@Service
@ConditionalOnProperty("just-import.internalApi.url")
@ParametersAreNonnullByDefault
public class JustImportApiConnectorImpl implements JustImportApiConnector {

    /**
     * Paths are appended to this value directly, e.g. the health check calls the base URL followed
     * by "/monitoring/health".
     */
    private final String _baseUrl;
    private final RestTemplate _restTemplate;

    @Autowired
    public JustImportApiConnectorImpl(@Value("${just-import.internalApi.url}") final String baseUrl,
            @Qualifier("importRestTemplate") final RestTemplate restTemplate) {
        _baseUrl = baseUrl;
        _restTemplate = restTemplate;
    }

    @Override
    public void checkHealth() {
        // a status other than 2xx is thrown as RestClientException
        _restTemplate.getForEntity(_baseUrl + "/monitoring/health", String.class);
    }
}
