/*
 * Reads and writes OAuth clients as maps of columns through iBatis statements, converting them
 * with toRow and toClient. getClient checks the cache first and fills it from the database on a
 * miss. saveClient and removeClient write first and then evict the entry, so the next getClient
 * rereads the row. getAllClients always reads the database and leaves the cache alone.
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
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.security.oauth.business.server.model.OAuthClient;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stores OAuth clients with iBatis (namespace "OAuthClient"); clients are cached by id. Sets are
 * stored as comma separated columns.
 */
@Service
@ParametersAreNonnullByDefault
public class OAuthClientReadWriteDataServiceImpl {

    /**
     * The caches of the client service.
     */
    public enum OAuthClientEhCacheName implements EhCacheName {
        /** the clients by id */
        CLIENT("oauth.client");

        private final String _cacheName;

        OAuthClientEhCacheName(final String cacheName) {
            _cacheName = cacheName;
        }

        @Override
        public String getCacheName() {
            return _cacheName;
        }
    }

    /**
     * Joins without spaces, so {read, write} is stored as "read,write" and an empty set as an
     * empty string.
     */
    private static final Joiner JOINER = Joiner.on(',');
    /**
     * Trims and drops empty pieces, so "read, write,," reads back as {read, write} and an empty
     * column as an empty set.
     */
    private static final Splitter SPLITTER = Splitter.on(',').omitEmptyStrings().trimResults();

    private final IbatisStatementBuilder _statementBuilder;
    private final TransactionHelper _transactionHelper;
    private final EhcacheClient _cache;

    @Autowired
    public OAuthClientReadWriteDataServiceImpl(final StatementBuilderFactory statementBuilderFactory,
            final TransactionHelper transactionHelper, final EhcacheClient cache) {
        // Every statement of this class runs in the iBatis namespace "OAuthClient".
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("OAuthClient");
        _transactionHelper = transactionHelper;
        _cache = cache;
    }

    /**
     * @return the client, null if there is none with this id
     */
    @CheckForNull
    public OAuthClient getClient(final OAuthClientId id) {
        // The cache is keyed by the string form of the id.
        final OAuthClient cached = _cache.get(OAuthClientEhCacheName.CLIENT, id.getId());
        if (cached != null) {
            return cached;
        }
        final Map<String, Object> row = _statementBuilder.select("getClient").param(id.getId()).asObject();
        final OAuthClient result = row != null ? toClient(row) : null;
        // Only found clients are cached, so an unknown id goes to the database on every call.
        if (result != null) {
            _cache.put(OAuthClientEhCacheName.CLIENT, id.getId(), result);
        }
        return result;
    }

    @Nonnull
    public ImmutableList<OAuthClient> getAllClients() {
        // Neither reads nor fills the cache.
        final ImmutableList<Map<String, Object>> rows = _statementBuilder.select("getAllClients").noParam().asList();
        return rows.stream().map(OAuthClientReadWriteDataServiceImpl::toClient).collect(ImmutableList.toImmutableList());
    }

    /**
     * Stores the client; a client with the same id is replaced.
     */
    public void saveClient(final OAuthClient client) {
        final Map<String, Object> row = toRow(client);
        // Update and insert run in one transaction, so a save either changes the existing row or
        // adds one.
        _transactionHelper.doInTransactionWithoutResult(status -> {
            // No updated row means there is no client with this id yet, so it is inserted.
            if (_statementBuilder.update("updateClient").param(row) == 0) {
                _statementBuilder.insert("insertClient").param(row);
            }
        });
        // Evicted after the transaction, so the next getClient loads the saved row instead of the
        // old cached one.
        _cache.remove(OAuthClientEhCacheName.CLIENT, client.getId().getId());
    }

    /**
     * @return true if a client was removed
     */
    public boolean removeClient(final OAuthClientId id) {
        // The cache entry is removed even when no row was deleted.
        final int removed = _statementBuilder.delete("deleteClient").param(id.getId());
        _cache.remove(OAuthClientEhCacheName.CLIENT, id.getId());
        return removed > 0;
    }

    @Nonnull
    private static Map<String, Object> toRow(final OAuthClient client) {
        final Map<String, Object> row = new HashMap<>();
        row.put("clientId", client.getId().getId());
        row.put("secret", client.getSecret());
        row.put("scope", JOINER.join(client.getScope()));
        row.put("grantTypes", JOINER.join(client.getAuthorizedGrantTypes()));
        row.put("redirectUris", JOINER.join(client.getRegisteredRedirectUris()));
        // Validities are stored as given. toClient maps a missing access validity to 0 and keeps a
        // missing refresh validity as null.
        row.put("accessTokenValidity", client.getAccessTokenValiditySeconds());
        row.put("refreshTokenValidity", client.getRefreshTokenValiditySeconds());
        row.put("authorities", JOINER.join(client.getAuthorities()));
        row.put("autoApproveScopes", JOINER.join(client.getAutoApproveScopes()));
        // A client without a tenant gets a null column.
        row.put("tenantId", client.getTenantId() != null ? client.getTenantId().asString() : null);
        return row;
    }

    @Nonnull
    private static OAuthClient toClient(final Map<String, Object> row) {
        // Read as Number and narrowed with intValue, so any numeric type the database returns is
        // accepted.
        final Number refreshValidity = (Number) row.get("refreshTokenValidity");
        final Number accessValidity = (Number) row.get("accessTokenValidity");
        return new OAuthClient(
                new OAuthClientId((String) row.get("clientId")),
                (String) row.get("secret"),
                split(row.get("scope")),
                split(row.get("grantTypes")),
                split(row.get("redirectUris")),
                accessValidity != null ? accessValidity.intValue() : 0,
                refreshValidity != null ? refreshValidity.intValue() : null,
                split(row.get("authorities")),
                split(row.get("autoApproveScopes")),
                TenantId.parse((String) row.get("tenantId")).orElse(null));
    }

    @Nonnull
    private static Set<String> split(final Object column) {
        // A null column gives an empty set. copyOf drops repeats, so "a,b,a" gives {a, b} in that
        // order.
        return column != null ? ImmutableSet.copyOf(SPLITTER.split((String) column)) : ImmutableSet.of();
    }
}
