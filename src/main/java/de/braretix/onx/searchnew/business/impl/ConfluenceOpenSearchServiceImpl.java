/*
 * Adapts the generic OpenSearch feed search to a Confluence provider. Paging is simulated, and the
 * hit count is read from the feed description when that text has the expected form. The feed URL
 * can also be extended to search as the current user. Impersonation is switched on with
 * setImpersonate and needs an external system id from setSystemId, which maps the platform person
 * to a Confluence user name. validateConfig runs after injection and rejects impersonation when no
 * system id is set.
 */
package de.braretix.onx.searchnew.business.impl;

import com.rometools.rome.feed.synd.SyndFeed;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.integration.business.PersonExternalIdService;
import de.braretix.onx.integration.shared.model.ExternalPersonId;
import de.braretix.onx.integration.shared.model.ExternalSystemId;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProvider;
import de.braretix.onx.searchnew.shared.model.SearchProviderCapabilities;
import de.braretix.onx.searchnew.shared.model.SearchProviderType;
import de.braretix.onx.util.server.EncodingUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.PostConstruct;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class ConfluenceOpenSearchServiceImpl extends OpenSearchSearchService {

	/**
	 * The whole description must contain "returned", whitespace, digits, whitespace and later
	 * "results"; group 1 captures the digits, so "Your search returned 42 total results" yields
	 * 42.
	 */
	private static final Pattern COUNT_PATTERN = Pattern.compile(".*returned\\s(\\d+)\\s.*results.*");

	private boolean _impersonate = false;

	private ExternalSystemId _systemId;

	@Autowired
	private PersonExternalIdService _personExternalIdService;

	public ConfluenceOpenSearchServiceImpl() {
		setSimulatePaging(true);
	}

	@Override
	public String getFeedUrl(SearchParameters params, int offset, int numberOfResults,
			SearchAuthorizationCheckContext authorizationContext) {
		String feedUrl = super.getFeedUrl(params, offset, numberOfResults, authorizationContext);

		// With impersonation off, the superclass URL is passed through unchanged.
		if (_impersonate) {
			return getFeedUrlWithUserImpersonation(feedUrl, authorizationContext);
		}

		return feedUrl;
	}

	@Override
	protected int extractResultCount(int offset, SyndFeed feed) {
		String description = feed.getDescription();
		if (description != null) {
			Matcher matcher = COUNT_PATTERN.matcher(description);
			// matches() needs the entire description to fit, and the surrounding .* do not cross
			// line breaks by default, so a multi-line description falls through to the superclass
			// count.
			if (matcher.matches()) {
				String countString = matcher.group(1);
				// Every failed step (null description, no match, non-numeric group) ends in the
				// superclass count below rather than returning zero.
				if (NumberUtils.isNumber(countString)) {
					return NumberUtils.toInt(countString);
				}
			}
		}

		return super.extractResultCount(offset, feed);
	}

	@Nonnull
	private String getFeedUrlWithUserImpersonation(@Nonnull String feedUrl,
			@Nonnull SearchAuthorizationCheckContext authorizationContext) {
		PersonId personId = authorizationContext.getUserId();
		// The parameters are joined with "&", so this relies on the superclass URL already
		// carrying a query string. The user name is URL encoded before it is appended.
		return feedUrl + "&impersonation=true&user=" + EncodingUtil.encodeURL(getConfluenceUserName(personId));
	}

	@Nonnull
	private String getConfluenceUserName(@Nonnull PersonId personId) {
		ExternalPersonId externalUserId = _personExternalIdService.getExternalPersonId(personId, _systemId);
		// A person with no external id on the configured system yields an empty user name, which
		// is still appended as the user parameter.
		return externalUserId != null ? externalUserId.getId() : "";
	}

	public void setImpersonate(boolean impersonate) {
		this._impersonate = impersonate;
	}

	@Override
	protected SearchProviderCapabilities getCapabilities() {
		return SearchProviderType.CONFLUENCE;
	}

	@Override
	public SearchProvider getSearchProvider() {
		return super.getSearchProvider();
	}

	public void setSystemId(@Nonnull String systemIdString) {
		this._systemId = new ExternalSystemId(systemIdString);
	}

	@PostConstruct
	public void validateConfig() {
		// Only this combination is rejected; a system id without impersonation is accepted and
		// simply unused. Spring applies both setters before this @PostConstruct check runs.
		if (_impersonate && _systemId == null) {
			throw new IllegalStateException("No systemId configured for searchProvider " + this
					+ " although impersonate is set to true. Please specify the systemId in the applicationContext");
		}
	}
}
