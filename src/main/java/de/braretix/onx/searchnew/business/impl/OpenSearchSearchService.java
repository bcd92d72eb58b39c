/*
 * Runs a text search against a configured OpenSearch-style endpoint and turns the returned feed
 * into result entries. search fills the placeholders in the URL template through
 * getParameterValues, getFeedUrl and replaceIfPresent, then opens the connection. It parses the
 * feed with ROME and maps each entry through createResult. With simulated paging it asks for
 * offset plus count entries and drops the leading ones locally. The provider id and template must
 * be set before afterPropertiesSet, and credentials are registered at post-construct only when
 * both username and password are set.
 */
package de.braretix.onx.searchnew.business.impl;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.server.util.StringUtil;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.io.FeedException;
import com.rometools.rome.io.SyndFeedInput;
import com.rometools.rome.io.XmlReader;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.integration.business.ExternalSystemAuthenticator;
import de.braretix.onx.searchnew.business.BasicSearchService;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.OpenSearchResultEntryBean;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProvider;
import de.braretix.onx.searchnew.shared.model.SearchProviderCapabilities;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.searchnew.shared.model.SearchProviderType;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.util.server.EncodingUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

/**
 * Basic implementation for an OpenSearch search service.
 */
public class OpenSearchSearchService implements BasicSearchService, InitializingBean {

    /**
     * Used as the {startPage} value on the first page, so the placeholder is removed from the URL
     * rather than left in it.
     */
    private static final String EMPTY_PARAM_VALUE = "";

    /**
     * Placeholder tokens are matched literally in the template, and every occurrence of each is
     * replaced in getFeedUrl.
     */
    public static final String OS_SEARCH_TERMS_PLACEHOLDER = "{searchTerms}";
    public static final String OS_COUNT_PLACEHOLDER = "{count}";
    public static final String OS_START_INDEX = "{startIndex}";
    public static final String OS_START_PAGE = "{startPage}";

    private static final Logger LOG = LoggerFactory.getLogger(OpenSearchSearchService.class);

    /**
     * Converts SyndEntry (returned by the {@link SyndFeedInput}) to a {@link FederatedSearchResultEntry}
     */
    private final Function<SyndEntry, FederatedSearchResultEntry> _feedEntryToSearchResultEntryFunction =
        new Function<SyndEntry, FederatedSearchResultEntry>() {
            @Override
            public FederatedSearchResultEntry apply(SyndEntry input) {
                // A null entry maps to null, which the notNull filter in transformResults then
                // drops.
                if (input == null) {
                    return null;
                }
                // The description is a feed content object, so only its text value is passed on; a
                // missing description becomes null.
                return createResult(input.getTitle(), input.getLink(),
                        input.getDescription() == null ? null : input.getDescription().getValue());
            }
        };

    private String _username;

    private String _password;

    /**
     * Used only for providers that are not trusted. Longer descriptions keep this many characters
     * plus "...", so with the default a result can be 303 characters long.
     */
    private int _maxDescriptionLength = 300;

    private String _urlTemplateString;

    /**
     * When true, {count} is enlarged by the offset and the first offset parsed entries are dropped
     * locally. {startIndex} still carries the raw offset.
     */
    private boolean _simulatePaging = false;

    /**
     * When false, each description is stripped of HTML and shortened by getShortDescription.
     */
    private boolean _trustedProvider = false;

    /**
     * Set only by setSearchProviderId; afterPropertiesSet rejects a bean where it is still null.
     */
    private SearchProvider _searchProvider;

    @Autowired
    private ExternalSystemAuthenticator _externalSystemAuthenticator;


    @Override
    public SearchResult<FederatedSearchResultEntry> search(
            SearchParameters searchParameters,
            int offset,
            int numberOfResults,
            String searchTrackingId,
            SearchAuthorizationCheckContext authorizationContext) {
        // The login check comes before the empty-text check, so an anonymous caller fails even
        // with no search text.
        if (authorizationContext.getUserId() == null) {
            throw new NotLoggedInException();
        }
        String searchString = searchParameters.getText();
        // Null or empty text returns an empty result without any network request.
        if (Strings.isNullOrEmpty(searchString)) {
            return new SearchResult<>(0, ImmutableList.of(), getSearchProvider());
        }
        // The try-with-resources block closes the reader and with it the connection's stream; the
        // request is actually sent when the reader starts reading.
        try (XmlReader reader =
                new XmlReader(getFeedConnection(searchParameters, offset, numberOfResults, authorizationContext))) {
            SyndFeed feed = new SyndFeedInput().build(reader);
            List<SyndEntry> entries = feed.getEntries();

            // The count starts as the number of parsed entries. Only a full page replaces it with
            // an estimate. For example, offset 20, count 10 and 10 entries give 30, while
            // simulated paging with 30 entries gives 30 + 0.
            int resultCount = entries.size();
            if (resultCount >= numberOfResults) {
                resultCount = extractResultCount(_simulatePaging ? 0 : offset, feed);
            }

            final ImmutableList<FederatedSearchResultEntry> resultEntries = transformResults(offset, entries);

            final SearchResult<FederatedSearchResultEntry> result = new SearchResult<>(resultCount,
                    resultEntries, getSearchProvider());
            // True only when the feed filled the requested page; a short page leaves resultCount
            // below numberOfResults.
            result.setHasMoreResults(resultCount >= numberOfResults);
            return result;

        } catch (FeedException | IOException | IllegalArgumentException e) {
            LOG.error(e.getMessage(), e);
            return new SearchResult<>(0, ImmutableList.of(), getSearchProvider());
        }
    }


    /**
     * Entries missing a title or link are removed before the skip, so offset counts usable entries
     * only.
     */
    @Nonnull
    protected ImmutableList<FederatedSearchResultEntry>
            transformResults(int offset, @Nonnull List<SyndEntry> entries) {
        // copyOf return an immutable copy of an iterable
        final ImmutableList<FederatedSearchResultEntry> resultEntries =
            ImmutableList.copyOf(Iterables.filter(
                Lists.transform(entries, _feedEntryToSearchResultEntryFunction), Predicates.notNull()));
        // simulate paging
        if (_simulatePaging && ((offset > 0) && (resultEntries.size() >= offset))) {
            // Example: offset 20 with 25 usable entries returns the last 5. With fewer than offset
            // entries the whole list is returned unchanged.
            return ImmutableList.copyOf(resultEntries.subList(offset, resultEntries.size()));
        }
        return resultEntries;
    }


    /**
     * The feed reports no total here; the value is the entries in this feed plus the offset, an
     * estimate rather than a real total.
     */
    protected int extractResultCount(int offset, @Nonnull SyndFeed feed) {
        int numberOfResults = feed.getEntries().size();
        numberOfResults += offset;
        return numberOfResults;
    }

    @Nonnull
    protected URLConnection getFeedConnection(
            @Nonnull SearchParameters params,
            int offset,
            int numberOfResults,
            @Nonnull SearchAuthorizationCheckContext authorizationContext) throws IOException {
        // A malformed template URL throws MalformedURLException, an IOException that search
        // catches. openConnection does not connect yet.
        URL url = new URL(getFeedUrl(params, offset, numberOfResults, authorizationContext));
        URLConnection uc = url.openConnection();
        return uc;
    }

    @Nonnull
    protected String getFeedUrl(
            @Nonnull SearchParameters params,
            int offset,
            int numberOfResults,
            @Nonnull SearchAuthorizationCheckContext authorizationContext) {
        // Placeholders missing from the template are simply skipped, and any other braces in it
        // stay as they are.
        String replaceString = _urlTemplateString;
        ImmutableMap<String, String> paramsMap = getParameterValues(params, offset, numberOfResults);
        for (Map.Entry<String, String> paramEntry : paramsMap.entrySet()) {
            replaceString = replaceIfPresent(replaceString, paramEntry.getKey(), paramEntry.getValue());
        }
        return replaceString;
    }

    @Nonnull
    protected ImmutableMap<String, String> getParameterValues(
            @Nonnull SearchParameters params,
            int offset,
            int numberOfResults) {
        ImmutableMap.Builder<String, String> paramBuilder = ImmutableMap.builder();
        int paramsCount = numberOfResults;
        // With simulated paging the feed must return the skipped entries too. For example, offset
        // 20 and count 10 request {count} = 30.
        if (_simulatePaging && offset > 0) {
            paramsCount += offset;
        }

        // The search text is URL-encoded before it is inserted into the template.
        paramBuilder.put(OS_SEARCH_TERMS_PLACEHOLDER,
            EncodingUtil.encodeURL(Strings.nullToEmpty(params.getText())));
        paramBuilder.put(OS_COUNT_PLACEHOLDER, String.valueOf(paramsCount));
        paramBuilder.put(OS_START_INDEX, String.valueOf(offset));
        String startPageString = EMPTY_PARAM_VALUE;
        // startPage stays empty on the first page. Otherwise it is offset divided by the requested
        // count, plus one. For example, offset 20 and count 10 give 20 / 10 + 1 = 3.
        if (offset > 0) {
            // With simulated paging count already includes the offset, so offset 20 and count 10
            // give 20 / 30 + 1 = 1.
            int count = paramsCount;
            // Guards against division by zero when zero results are requested; {startPage} then
            // stays empty.
            if (count > 0) {
                startPageString = String.valueOf(offset / count + 1);
            }

        }
        paramBuilder.put(OS_START_PAGE, startPageString);
        return paramBuilder.build();
    }

    @Nonnull
    protected String replaceIfPresent(
            @Nonnull String replaceString,
            @Nonnull String placeHolder,
            @Nonnull String value) {
        // String.replace matches literally, not as a regular expression, and replaces all
        // occurrences.
        return replaceString.replace(placeHolder, value);
    }

    /**
     * Creates new {@link OpenSearchResultEntryBean} for given values.
     * <p>
     * </p>
     * If given param title or link is null, null returns.
     * 
     * @param title
     *            The title of the entry. Should not be null.
     * @param link
     *            The URL string to the result object. Should not be null.
     * @param description
     *            the description. Description does not have to have a value because there are some feeders
     *            which send feeds without a description.
     */
    @CheckForNull
    protected FederatedSearchResultEntry createResult(
            @Nullable String title,
            @Nullable String link,
            @Nullable String description) {
        // Returning null here drops the entry from the result list.
        if ((title == null) || (link == null)) {
            return null;
        }
        // Providers are untrusted unless setTrustedSearchProvider(true) was called, so by default
        // descriptions are cleaned.
        if (!_trustedProvider) {
            return createCleanResult(title, link, description);
        }
        // Trusted providers keep the description exactly as sent, including markup, with no length
        // limit.
        return new OpenSearchResultEntryBean(title, link, description);

    }

    /**
     * Creates a result entry whose description has all html tags removed and is truncated, if needed.
     * 
     * @param description
     *            The description which was returned by the result.
     * @return the result entry with the cleaned description, or null if title or link is null.
     */
    @CheckForNull
    protected FederatedSearchResultEntry createCleanResult(
            @Nullable String title,
            @Nullable String link,
            @Nullable String description) {

        // The check is repeated because this protected method can be called or overridden on its
        // own.
        if ((title == null) || (link == null)) {
            return null;
        }
        // first clean the description,
        return new OpenSearchResultEntryBean(title, link, getShortDescription(description));

    }

    /**
     * Strips html tags from the given description and truncates it to _maxDescriptionLength characters,
     * appending "..." if it was longer.
     * 
     * @param description
     *            The description string which should be cleared.
     * 
     * @return The short description or null, if the description is null or empty.
     */
    @CheckForNull
    private final String getShortDescription(@Nullable String description) {
        if (Strings.isNullOrEmpty(description)) {
            return null;
        }
        // Length is measured after stripping, so markup does not count toward the limit.
        final String cleanDescription = StringUtil.stripHTML(description);
        if (cleanDescription.length() <= _maxDescriptionLength) {
            return cleanDescription;
        }
        // Example: with a limit of 300, a 450-character clean text becomes its first 300
        // characters plus "...".
        return StringUtils.left(cleanDescription, _maxDescriptionLength) + "...";
    }

    @Override
    public SearchProvider getSearchProvider() {
        return _searchProvider;
    }

    @Nonnull
    protected SearchProviderCapabilities getCapabilities() {
        // setSearchProviderId calls this, so a subclass override changes the capabilities of the
        // provider it builds.
        return SearchProviderType.OPEN_SEARCH;
    }

    public void setSearchProviderId(@Nonnull String providerIdString) {
        // A new provider object is built on each call, so the last call wins.
        _searchProvider = new SearchProvider(new SearchProviderId(providerIdString), getCapabilities());
    }

    public void setUrlTemplateString(@Nonnull String templateUrl) {
        _urlTemplateString = templateUrl;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // The message names 'providerIdString', but the property is filled by setSearchProviderId.
        Assert.notNull(_searchProvider, "Property 'providerIdString' is required.");
        Assert.notNull(_urlTemplateString, "Property 'urlTemplateString' is required.");
    }


    /**
     * Username and password are only read in configureCredentials, which does nothing unless both
     * are set.
     */
    public void setUsername(@Nonnull String username) {
        _username = username;
    }

    public void setPassword(@Nonnull String password) {
        _password = password;
    }

    public void setSimulatePaging(boolean simulatePaging) {
        _simulatePaging = simulatePaging;
    }

    public void setTrustedSearchProvider(boolean trusted) {
        this._trustedProvider = trusted;
    }

    public boolean isTrustedProvider() {
        return _trustedProvider;
    }

    public void setMaxDescriptionLength(int maxLength) {
        _maxDescriptionLength = maxLength;
    }

    @PostConstruct
    protected void configureCredentials() {
        if ((_username != null) && (_password != null)) {
            try {
                URL templateUrl = new URL(_urlTemplateString);
                // The query string of the template, where the placeholders usually sit, is
                // dropped, so credentials are keyed on protocol, host, port and path. A template
                // without an explicit port yields port -1.
                URL baseUrl =
                    new URL(
                            templateUrl.getProtocol(),
                            templateUrl.getHost(),
                            templateUrl.getPort(),
                            templateUrl.getPath());
                _externalSystemAuthenticator.addExternalSystemCredentials(baseUrl, _username, _password);
            } catch (MalformedURLException e) {
                // Rethrown unchecked with the provider id, so bean creation fails instead of
                // searching with no credentials.
                throw new IllegalArgumentException("templateUrl for searchProvider "
                    + getSearchProvider().getId() + " is invalid", e);
            }
        }
    }
}
