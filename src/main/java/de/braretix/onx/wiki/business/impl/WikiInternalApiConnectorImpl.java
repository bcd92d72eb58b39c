/*
 * Sends REST calls to the internal wiki API at a configured base URL. The calls trigger permission
 * publishing and reindexing, check health and look up wiki names by id. A RestClientException from
 * any call except available() and checkHealth is logged and rethrown as a ServiceException through
 * logAndThrow. available() reports failure as false, and checkHealth throws without logging.
 */
package de.braretix.onx.wiki.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.container.shared.model.StringItemId;
import de.braretix.onx.searchnew.shared.model.CompoundIdStringUtil;
import de.braretix.onx.searchnew.shared.model.WikiInfo;
import de.braretix.onx.wiki.business.WikiInternalApiConnector;
import de.braretix.onx.wiki.shared.model.WikiId;

import java.util.HashMap;
import java.util.Set;
import java.util.stream.Collectors;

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
public class WikiInternalApiConnectorImpl implements WikiInternalApiConnector {

	private static final Logger LOGGER = LoggerFactory.getLogger(WikiInternalApiConnectorImpl.class);
	/**
	 * Each call appends a path starting with "/" to this value.
	 */
	private final String _wikiInternalApiUrl;
	private final RestOperations _restTemplate;

	@Autowired
	public WikiInternalApiConnectorImpl(@Value("${just-wiki.internalApi.url}") String wikiInternalApiUrl,
										@Qualifier("defaultRestTemplate") RestOperations restTemplate) {

		_wikiInternalApiUrl = wikiInternalApiUrl;
		_restTemplate = restTemplate;
	}

	@Override
	public void publishAllWikiPermissions() {
		try {
			// Sends an empty POST and ignores the returned location, so success just means no
			// RestClientException was raised.
			_restTemplate.postForLocation(_wikiInternalApiUrl + "/publish/permissions", null);
		} catch (RestClientException e) {
			throw logAndThrow("Failed to publish all permissions.", e);
		}
	}

	@Override
	public void reindexWiki() {
		try {
			_restTemplate.postForLocation(_wikiInternalApiUrl + "/search/reindexAll", null);
		} catch (RestClientException e) {
			throw logAndThrow("Failed to reindex wiki.", e);
		}
	}

	@Override
	public void reindexWikiContainers() {
		try {
			_restTemplate.postForLocation(_wikiInternalApiUrl + "/search/reindexWikis", null);
		} catch (RestClientException e) {
			throw logAndThrow("Failed to reindex all wikis.", e);
		}
	}

	@Override
	public void reindexWikiChapters() {
		try {
			_restTemplate.postForLocation(_wikiInternalApiUrl + "/search/reindexChapters", null);
		} catch (RestClientException e) {
			throw logAndThrow("Failed to reindex all chapters.", e);
		}
	}

	@Override
	public void reindexWikiArticles() {
		try {
			_restTemplate.postForLocation(_wikiInternalApiUrl + "/search/reindexArticles", null);
		} catch (RestClientException e) {
			throw logAndThrow("Failed to reindex all articles.", e);
		}
	}

	@Override
	public boolean available() {
		try {
			// The response body is discarded, and any answer that raises no RestClientException
			// counts as available.
			_restTemplate.getForObject(_wikiInternalApiUrl + "/monitoring/health", String.class);
			return true;
		} catch (RestClientException e) {
			LOGGER.error("Failed get the status of the internal wiki api", e);
			return false;
		}
	}

	@Override
	public void checkHealth() {
		try {
			_restTemplate.getForObject(_wikiInternalApiUrl + "/monitoring/health", String.class);
		} catch (RestClientException e) {
			// The ServiceException message carries only the message text of the
			// RestClientException.
			throw new ServiceException("Wiki health check returned status: " + e.getMessage());
		}
	}

	@Override
	@Nonnull
	public ImmutableMap<WikiId, WikiInfo> wikiInfosByIds(Set<WikiId> ids) {
		// An empty set returns an empty map without sending a request.
		if (ids.isEmpty()) {
			return ImmutableMap.of();
		}
		try {
			// Ids are sent as a set of strings, and the reply is read as a raw HashMap of id
			// strings to wiki names, both cast to String.
			HashMap result = _restTemplate.postForObject(_wikiInternalApiUrl + "/wikiNamesByIds", ids.stream().map(StringItemId::toString).collect(Collectors.toSet()), HashMap.class);
			ImmutableMap.Builder<WikiId, WikiInfo> builder = new ImmutableMap.Builder<>();
			result.forEach((wikiIdString, s) -> {
				// The result holds only ids named in the reply; if two keys parse to the same
				// WikiId, build() throws IllegalArgumentException.
				WikiId wikiId = new WikiId(CompoundIdStringUtil.parseStringId((String) wikiIdString));
				builder.put(wikiId, new WikiInfo(wikiId, (String) s));
			});
			return builder.build();
		} catch (RestClientException e) {
			throw logAndThrow("Failed to retrieve WikiNames.", e);
		}
	}

	@Nonnull
	private static ServiceException logAndThrow(String msg, @Nullable Throwable e) {
		LOGGER.error(msg, e);
		return new ServiceException(msg + "See log for more details.", e);
	}
}
