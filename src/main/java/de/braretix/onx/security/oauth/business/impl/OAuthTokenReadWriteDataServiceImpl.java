/*
 * Persists OAuth tokens through iBatis statements and keeps a per-client cache of token lists in
 * front of the by-client query. Reads by client go to the cache first, then to the database, then
 * fill the cache. Each write or delete evicts the entry of the affected client, or clears the
 * whole cache when the affected clients are not known. toRow and toToken convert between
 * OAuthToken and the column maps the statements use, and lookups by access token, refresh token or
 * person always query the database.
 */
package de.braretix.onx.security.oauth.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.oauth.business.OAuthTokenReadDataService;
import de.braretix.onx.security.oauth.business.OAuthTokenWriteDataService;
import de.braretix.onx.security.oauth.business.server.model.OAuthAccessTokenId;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;
import de.braretix.onx.security.oauth.business.server.model.OAuthToken;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stores OAuth tokens with iBatis (namespace "OAuthToken"); the tokens per client are cached. One row a token: the
 * access token with its refresh token (if any).
 * Scopes are stored as one comma separated column.
 */
@Service
@ParametersAreNonnullByDefault
public class OAuthTokenReadWriteDataServiceImpl implements OAuthTokenReadDataService, OAuthTokenWriteDataService {

    /**
     * The caches of the token service.
     */
    public enum OAuthTokenEhCacheName implements EhCacheName {
        /** the tokens per client id */
        TOKENS_BY_CLIENT("oauth.tokensByClient");

        private final String _cacheName;

        OAuthTokenEhCacheName(final String cacheName) {
            _cacheName = cacheName;
        }

        @Override
        public String getCacheName() {
            return _cacheName;
        }
    }

    private static final Joiner SCOPE_JOINER = Joiner.on(',');
    /**
     * Scopes are written joined by commas and read back split, trimmed and without empty pieces,
     * so {read, write} is stored as "read,write" and " read, ,write" reads back as {read, write}.
     */
    private static final Splitter SCOPE_SPLITTER = Splitter.on(',').omitEmptyStrings().trimResults();

    private final IbatisStatementBuilder _statementBuilder;
    private final EhcacheClient _cache;

    @Autowired
    public OAuthTokenReadWriteDataServiceImpl(final StatementBuilderFactory statementBuilderFactory, final EhcacheClient cache) {
        // Every statement name used below is resolved in the "OAuthToken" namespace.
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("OAuthToken");
        _cache = cache;
    }

    @Override
    public ImmutableList<OAuthToken> getTokensForClient(final OAuthClientId clientId) {
        // The key is the client id string. A cached empty list is still a hit, so a client without
        // tokens is queried only once until its entry is evicted.
        final ImmutableList<OAuthToken> cached = _cache.get(OAuthTokenEhCacheName.TOKENS_BY_CLIENT, clientId.getId());
        if (cached != null) {
            return cached;
        }
        final ImmutableList<Map<String, Object>> rows = _statementBuilder.select("getTokensForClient").param(clientId.getId()).asList();
        final ImmutableList<OAuthToken> result = rows.stream().map(OAuthTokenReadWriteDataServiceImpl::toToken)
                .collect(ImmutableList.toImmutableList());
        // The converted immutable list is what gets cached, so every caller of the same client
        // shares one list.
        _cache.put(OAuthTokenEhCacheName.TOKENS_BY_CLIENT, clientId.getId(), result);
        return result;
    }

    @Override
    public long countTokensForPerson(final PersonId personId) {
        // Counted in the database, because the cache is keyed by client and cannot answer per
        // person.
        return _statementBuilder.select("countTokensForPerson").param(personId.getId()).asCount();
    }

    @Override
    @CheckForNull
    public OAuthToken getTokenByAccessToken(final OAuthAccessTokenId accessToken) {
        final Map<String, Object> row = _statementBuilder.select("getTokenByAccessToken").param(accessToken.getId()).asObject();
        // No row gives null rather than an exception.
        return row != null ? toToken(row) : null;
    }

    @Override
    public ImmutableList<OAuthToken> getTokensByRefreshToken(final String refreshToken) {
        // Several rows can share one refresh token, hence a list; no match gives an empty list.
        final ImmutableList<Map<String, Object>> rows = _statementBuilder.select("getTokensByRefreshToken").param(refreshToken).asList();
        return rows.stream().map(OAuthTokenReadWriteDataServiceImpl::toToken).collect(ImmutableList.toImmutableList());
    }

    @Override
    public OAuthToken createToken(final OAuthAccessTokenId accessToken, final DateTime accessTokenExpiry,
            @Nullable final String refreshToken, @Nullable final DateTime refreshTokenExpiry, final OAuthClientId clientId,
            final Set<String> scope, final String grantType, @Nullable final PersonId personId) {
        final OAuthToken token = new OAuthToken(accessToken, accessTokenExpiry, refreshToken, refreshTokenExpiry, clientId, scope,
                grantType, personId);
        _statementBuilder.insert("insertToken").param(toRow(token));
        // Evicted after the insert so the next getTokensForClient for this client reads the new
        // token from the database.
        _cache.remove(OAuthTokenEhCacheName.TOKENS_BY_CLIENT, clientId.getId());
        return token;
    }

    @Override
    public void removeTokenByClientId(final OAuthClientId clientId) {
        _statementBuilder.delete("deleteTokensByClientId").param(clientId.getId());
        _cache.remove(OAuthTokenEhCacheName.TOKENS_BY_CLIENT, clientId.getId());
    }

    @Override
    public void removeToken(final OAuthAccessTokenId accessToken) {
        // The token is loaded first only to learn its client for the eviction; an unknown access
        // token does nothing.
        final OAuthToken token = getTokenByAccessToken(accessToken);
        if (token != null) {
            _statementBuilder.delete("deleteTokenByAccessToken").param(accessToken.getId());
            _cache.remove(OAuthTokenEhCacheName.TOKENS_BY_CLIENT, token.getClientId().getId());
        }
    }

    @Override
    public void removeTokensByRefreshToken(final String refreshToken) {
        // Loaded first to find the client of each matching token, since each of those clients'
        // cached lists must be evicted; a client that appears twice is simply evicted again.
        final ImmutableList<OAuthToken> tokens = getTokensByRefreshToken(refreshToken);
        if (!tokens.isEmpty()) {
            _statementBuilder.delete("deleteTokensByRefreshToken").param(refreshToken);
            for (final OAuthToken token : tokens) {
                _cache.remove(OAuthTokenEhCacheName.TOKENS_BY_CLIENT, token.getClientId().getId());
            }
        }
    }

    @Override
    public void removeTokensForPersons(final Set<PersonId> personIds) {
        // An empty set issues no statement and leaves the cache alone; otherwise the ids are
        // deleted through the builder's partition call.
        if (!personIds.isEmpty()) {
            _statementBuilder.delete("deleteTokensForPersons").partition(personIds);
            // the clients of the removed tokens are not known here
            _cache.clear(OAuthTokenEhCacheName.TOKENS_BY_CLIENT);
        }
    }

    @Override
    public int removeExpiredTokens(final DateTime now) {
        // The deleted row count is returned to the caller, and the cache is cleared only when at
        // least one row went, because the clients of the expired rows are not known.
        final int removed = _statementBuilder.delete("deleteExpiredTokens").param(now.toDate());
        if (removed > 0) {
            _cache.clear(OAuthTokenEhCacheName.TOKENS_BY_CLIENT);
        }
        return removed;
    }

    @Nonnull
    private static Map<String, Object> toRow(final OAuthToken token) {
        final Map<String, Object> row = new HashMap<>();
        row.put("accessToken", token.getAccessToken().getId());
        row.put("accessTokenExpiry", token.getAccessTokenExpiry().toDate());
        row.put("refreshToken", token.getRefreshToken());
        row.put("refreshTokenExpiry", token.getRefreshTokenExpiry() != null ? token.getRefreshTokenExpiry().toDate() : null);
        row.put("clientId", token.getClientId().getId());
        row.put("scope", SCOPE_JOINER.join(token.getScope()));
        row.put("grantType", token.getGrantType());
        row.put("personId", token.getPersonId() != null ? token.getPersonId().getId() : null);
        return row;
    }

    @Nonnull
    private static OAuthToken toToken(final Map<String, Object> row) {
        final Date refreshTokenExpiry = (Date) row.get("refreshTokenExpiry");
        final Number personId = (Number) row.get("personId");
        final String scope = (String) row.get("scope");
        return new OAuthToken(
                new OAuthAccessTokenId((String) row.get("accessToken")),
                new DateTime(row.get("accessTokenExpiry")),
                (String) row.get("refreshToken"),
                refreshTokenExpiry != null ? new DateTime(refreshTokenExpiry) : null,
                new OAuthClientId((String) row.get("clientId")),
                scope != null ? ImmutableSet.copyOf(SCOPE_SPLITTER.split(scope)) : ImmutableSet.of(),
                (String) row.get("grantType"),
                personId != null ? new PersonId(personId.longValue()) : null);
    }
}
