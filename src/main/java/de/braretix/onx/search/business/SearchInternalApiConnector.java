/*
 * Calls the search service's internal HTTP endpoints through an injected RestOperations client: a
 * health probe, a feature-flag query, a version query and reindex triggers. Each URL is the
 * configured base URL plus a fixed path. The read calls turn HTTP error statuses into a
 * ServiceException that carries the status message and the response body. The reindex calls let
 * client exceptions propagate unchanged. No state is kept beyond the base URL and the client, so
 * the calls need no particular order.
 */
package de.braretix.onx.search.business;

import com.fasterxml.jackson.databind.JsonNode;
import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.searchnew.shared.model.SearchIndexType;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestOperations;

@Service
@ParametersAreNonnullByDefault
public class SearchInternalApiConnector {

    private static final Logger LOG = LoggerFactory.getLogger(SearchInternalApiConnector.class);

    private final String _searchBaseUrl;
    private final RestOperations _restOperations;

    @Autowired
    public SearchInternalApiConnector(
        @Value("${just.search.service.baseUrl:http://localhost:8002/search}")
        String searchBaseUrl,
        @Qualifier("defaultRestTemplate")
        RestOperations restOperations
    ) {
        _searchBaseUrl = searchBaseUrl;
        _restOperations = restOperations;
    }

    public void checkHealth() {
        try {
            _restOperations.getForEntity(_searchBaseUrl + "/internal/monitoring/health", JsonNode.class);
        } catch (HttpStatusCodeException e) {
            throw new ServiceException(
                "Search-Service health check returned status: " + e.getMessage() + " (" + e.getResponseBodyAsString() + ')'
            );
        }
    }

    public boolean isAvailable() {
        try {
            checkHealth();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isNextSearchEnabled() {
        try {
            ResponseEntity<Boolean> nextSearchEnabled = _restOperations.getForEntity(
                _searchBaseUrl + "/internal/nextSearchEnabled",
                Boolean.class
            );
            return nextSearchEnabled.getBody();
        } catch (HttpStatusCodeException e) {
            throw new ServiceException(
                "Search-Service nextSearchEnabled request failed. Returned status: " + e.getMessage() + " (" + e
                    .getResponseBodyAsString() + ')'
            );
        }
    }

    public String version() {
        try {
            ResponseEntity<String> serviceVersion = _restOperations.getForEntity(
                _searchBaseUrl + "/internal/version",
                String.class
            );
            return serviceVersion.getBody();
        } catch (HttpStatusCodeException e) {
            throw new ServiceException(
                "Search-Service just version request failed. Returned status: " + e.getMessage() + " (" + e
                    .getResponseBodyAsString() + ')'
            );
        }
    }

    public void reindexAll() {
        LOG.debug("Send POST request to reindex all types.");
        // Sent with no body. Error statuses are not wrapped here, so an HttpStatusCodeException
        // reaches the caller directly.
        _restOperations.postForLocation(_searchBaseUrl + "/internal/reindexAll", null);
        LOG.info("Send Reindex all types to internal search api successfully.");
    }

    public void reindex(SearchIndexType searchIndexType) {
        LOG.debug("Send POST request to reindex types {}.", searchIndexType.getSearchTypes());
        // Sends one POST per search type, in order; for a type named people the POST goes to the
        // base URL plus /internal/reindex/people. If one POST fails the loop stops: earlier types
        // stay triggered, later ones are not sent, and the success log is skipped.
        searchIndexType.getSearchTypes()
            .forEach(searchType -> {
                _restOperations.postForLocation(_searchBaseUrl + "/internal/reindex/" + searchType, null);
            });
        LOG.info("Send Reindex type {} to internal search api successfully.", searchIndexType.getSearchTypes());
    }
}
