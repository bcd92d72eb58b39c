/*
 * Spring service that reaches the news service through REST calls on one configured base URL. The
 * health and version checks log any RestClientException and answer false, so callers can probe
 * without handling errors. The two commands post an empty body and convert errors through
 * logAndThrow. This server's version is read once when the bean is built and compared with what
 * the news service reports.
 */
package de.braretix.onx.news.impl;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.news.NewsInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.model.JucoVersion;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

/**
 * Calls the news service over REST. Failures become logged ServiceExceptions, except in
 * isAvailable() and hasSameJucoVersion(), which return false instead.
 */
@Service
@ParametersAreNonnullByDefault
public class NewsInternalApiConnectorImpl implements NewsInternalApiConnector {

    private static final Logger LOGGER = LoggerFactory.getLogger(NewsInternalApiConnectorImpl.class);

    private final String _newsInternalApiUrl;

    private final RestOperations _restTemplate;

    private final String _jucoVersion;

    @Autowired
    public NewsInternalApiConnectorImpl(@Value("${just-news.internalApi.url}") final String newsInternalApiUrl,
            final JucoServerVersionService versionService, @Qualifier("defaultRestTemplate") final RestOperations restTemplate) {
        _newsInternalApiUrl = newsInternalApiUrl;
        // Kept in a final field, so hasSameJucoVersion compares against the version read at
        // construction.
        _jucoVersion = versionService.getCurrentVersion();
        _restTemplate = restTemplate;
    }

    @Override
    public boolean isAvailable() {
        try {
            // The body is ignored: any response that raises no RestClientException counts as
            // available.
            _restTemplate.getForObject(_newsInternalApiUrl + "/monitoring/health", String.class);
            return true;
        } catch (final RestClientException e) {
            LOGGER.error("Failed to get the status of the internal news api", e);
            return false;
        }
    }

    @Override
    public boolean hasSameJucoVersion() {
        try {
            final String newsVersion = _restTemplate.getForEntity(_newsInternalApiUrl + "/version", String.class).getBody();
            // An empty body counts as a mismatch. Otherwise, versions that differ only in the
            // build number compare as 0 and match.
            return newsVersion != null && JucoVersion.compareWithoutBuildNumber(_jucoVersion, newsVersion) == 0;
        } catch (final RestClientException e) {
            LOGGER.error("Failed to load the news version", e);
            return false;
        }
    }

    @Override
    public void republishAllPermissions() {
        try {
            // The returned location is discarded; success means only that no RestClientException
            // was raised.
            _restTemplate.postForLocation(_newsInternalApiUrl + "/publish/permissions", null);
        } catch (final RestClientException e) {
            // logAndThrow returns the exception instead of throwing it, so the throw here is what
            // ends the method for the compiler.
            throw logAndThrow("Failed to republish all news permissions.", e);
        }
    }

    @Override
    public void startMentionsMigration() {
        try {
            _restTemplate.postForLocation(_newsInternalApiUrl + "/migration/mentions", null);
        } catch (final RestClientException e) {
            throw logAndThrow("Failed to start the migration of the news mentions.", e);
        }
    }

    @Nonnull
    private static ServiceException logAndThrow(final String msg, @Nullable final Throwable e) {
        LOGGER.error(msg, e);
        // The caller's message points to the log, which holds the full stack trace, and the cause
        // stays attached as well.
        return new ServiceException(msg + " See log for more details.", e);
    }
}
