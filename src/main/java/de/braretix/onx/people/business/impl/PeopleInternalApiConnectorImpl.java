/*
 * Spring service that calls the people internal HTTP API, appending fixed paths to a configured
 * base URL and using the RestOperations bean qualified as defaultRestTemplate. Publish and reindex
 * send a POST; a RestClientException is logged and rethrown as a ServiceException. available()
 * POSTs to /status and reports false instead of throwing. hasSameJucoVersion() GETs /version and
 * compares it with this app's version, ignoring the build number.
 */
package de.braretix.onx.people.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.people.business.PeopleInternalApiConnector;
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

@Service
@ParametersAreNonnullByDefault
public class PeopleInternalApiConnectorImpl implements PeopleInternalApiConnector {
	private static final Logger LOGGER = LoggerFactory.getLogger(PeopleInternalApiConnectorImpl.class);
	private final String _peopleInternalApiUrl;
	private final RestOperations _restTemplate;
	private final String _jucoVersion;

	@Autowired
	public PeopleInternalApiConnectorImpl(@Value("${just-people.internalApi.url}") String peopleInternalApiUrl,
			JucoServerVersionService versionService, @Qualifier("defaultRestTemplate") RestOperations restTemplate) {
		super();
		_peopleInternalApiUrl = peopleInternalApiUrl;
		// The local version is read once here, so it stays fixed for the lifetime of this
		// instance.
		_jucoVersion = versionService.getCurrentVersion();
		_restTemplate = restTemplate;
	}

	@Override
	public void publishAllUserGroups() {
		try {
			// Paths are joined directly to the base URL, so a base ending in "/internal" gives
			// "/internal/publish/groups".
			_restTemplate.postForLocation(_peopleInternalApiUrl + "/publish/groups", null);
		} catch (final RestClientException e) {
			// logAndThrow returns the exception instead of throwing it, so the throw here lets the
			// compiler see that the method ends.
			throw logAndThrow("Failed to publish all user groups.", e);
		}
	}

	@Override
	public void reindexAllUserGroups() {
		try {
			_restTemplate.postForLocation(_peopleInternalApiUrl + "/reindex/groups", null);
		} catch (final RestClientException e) {
			throw logAndThrow("Failed to reindex all user groups.", e);
		}
	}

	@Override
	public boolean available() {
		try {
			// Only a RestClientException counts as unavailable; the returned location is ignored.
			_restTemplate.postForLocation(_peopleInternalApiUrl + "/status", null);
		} catch (final RestClientException e) {
			LOGGER.error("Failed get the status of the internal people api", e);
			return false;
		}

		return true;
	}

	@Nonnull
	public String getPeopleVersion() {
		try {
			return _restTemplate.getForEntity(_peopleInternalApiUrl + "/version", String.class).getBody();
		} catch (final RestClientException e) {
			throw logAndThrow("Failed to load people version.", e);
		}
	}

	@Override
	public boolean hasSameJucoVersion() {
		try {
			// Two versions are treated as equal when compareWithoutBuildNumber returns 0. If the
			// people version cannot be loaded, getPeopleVersion throws a ServiceException, which
			// the catch below turns into false.
			return JucoVersion.compareWithoutBuildNumber(_jucoVersion, getPeopleVersion()) == 0;
		} catch (final ServiceException e) {
			return false;
		}
	}

	@Nonnull
	private static ServiceException logAndThrow(String msg, @Nullable Throwable e) {
		LOGGER.error(msg, e);
		// The cause is kept on the new exception, so its stack trace appears both in the log and
		// on the thrown ServiceException.
		return new ServiceException(msg + "See log for more details.", e);
	}
}
