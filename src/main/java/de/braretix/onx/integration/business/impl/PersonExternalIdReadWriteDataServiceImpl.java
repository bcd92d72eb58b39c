/*
 * Implements PersonExternalIdService over a table reached through iBatis statements, with an
 * Ehcache entry per person and system. Reads check the cache first and, on a miss, load the row
 * and cache the result, including the case that no row exists. Writes go to the database and then
 * evict the cache entry, so the next read reloads it. setExternalPersonId reads the stored row and
 * inserts or updates inside one transaction.
 */
package de.braretix.onx.integration.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.integration.business.PersonExternalIdService;
import de.braretix.onx.integration.shared.model.ExternalPersonId;
import de.braretix.onx.integration.shared.model.ExternalSystemId;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stores the external ids with iBatis (namespace "PersonExternalId", table person_external_id:
 * person_id, system_id, external_id); they are cached by person and system. A cached empty string
 * stands for "no id".
 */
@Service
@ParametersAreNonnullByDefault
public class PersonExternalIdReadWriteDataServiceImpl implements PersonExternalIdService {

    /**
     * The caches of the service.
     */
    public enum PersonExternalIdServiceEhCacheName implements EhCacheName {
        /** the external ids by "personId/systemId" */
        EXTERNAL_ID("person.externalId");

        private final String _cacheName;

        PersonExternalIdServiceEhCacheName(final String cacheName) {
            _cacheName = cacheName;
        }

        @Override
        public String getCacheName() {
            return _cacheName;
        }
    }

    /**
     * Cached after a lookup that found no row, so repeated reads for a person without an id in
     * that system skip the database.
     */
    private static final String NONE = "";

    private final IbatisStatementBuilder _statementBuilder;
    private final TransactionHelper _transactionHelper;
    private final EhcacheClient _cache;

    @Autowired
    public PersonExternalIdReadWriteDataServiceImpl(final StatementBuilderFactory statementBuilderFactory,
            final TransactionHelper transactionHelper, final EhcacheClient cache) {
        // Every statement name used below ("getExternalId", "insertExternalId",
        // "updateExternalId", "deleteExternalId") belongs to this namespace.
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("PersonExternalId");
        _transactionHelper = transactionHelper;
        _cache = cache;
    }

    @Override
    @CheckForNull
    public ExternalPersonId getExternalPersonId(final PersonId personId, final ExternalSystemId systemId) {
        final String key = cacheKey(personId, systemId);
        // A null result means nothing is cached for the key, which is different from the cached
        // NONE marker.
        String externalId = _cache.get(PersonExternalIdServiceEhCacheName.EXTERNAL_ID, key);
        if (externalId == null) {
            externalId = load(personId, systemId);
            // A missing row is stored as NONE rather than null, so the next call finds an entry.
            _cache.put(PersonExternalIdServiceEhCacheName.EXTERNAL_ID, key, externalId != null ? externalId : NONE);
        }
        // Maps both a cached NONE and a fresh miss to null.
        return externalId == null || externalId.isEmpty() ? null : new ExternalPersonId(externalId);
    }

    @Override
    public void setExternalPersonId(final PersonId personId, final ExternalPersonId externalPersonId,
            final ExternalSystemId systemId, final boolean overwrite) {
        // The map is built once and shared by the insert and the update; the externalId entry is
        // needed by both.
        final Map<String, Object> params = params(personId, systemId);
        params.put("externalId", externalPersonId.getId());
        _transactionHelper.doInTransactionWithoutResult(status -> {
            // Reading inside the same transaction as the write ties the insert-or-update decision
            // to the row seen there.
            final String stored = load(personId, systemId);
            // No row: the id is inserted whether or not overwrite is set. With a stored "a", a new
            // "b" and overwrite false, nothing is written and "a" stays. With overwrite true, "a"
            // becomes "b". A stored id equal to the new one causes no update.
            if (stored == null) {
                _statementBuilder.insert("insertExternalId").param(params);
            } else if (overwrite && !stored.equals(externalPersonId.getId())) {
                _statementBuilder.update("updateExternalId").param(params);
            }
        });
        // Evicts even when nothing was written; the next read loads the row again.
        _cache.remove(PersonExternalIdServiceEhCacheName.EXTERNAL_ID, cacheKey(personId, systemId));
    }

    @Override
    public void removeExternalPersonId(final PersonId personId, final ExternalSystemId systemId) {
        // Deletes first, then evicts, so a later read loads the state without the row.
        _statementBuilder.delete("deleteExternalId").param(params(personId, systemId));
        _cache.remove(PersonExternalIdServiceEhCacheName.EXTERNAL_ID, cacheKey(personId, systemId));
    }

    @CheckForNull
    private String load(final PersonId personId, final ExternalSystemId systemId) {
        // Returns null when the select finds no row.
        return _statementBuilder.select("getExternalId").param(params(personId, systemId)).asObject();
    }

    @Nonnull
    private static Map<String, Object> params(final PersonId personId, final ExternalSystemId systemId) {
        // A fresh map on each call, so setExternalPersonId can add its externalId key without
        // affecting other calls.
        final Map<String, Object> params = new java.util.HashMap<>();
        params.put("personId", personId.getId());
        params.put("systemId", systemId.getId());
        return params;
    }

    @Nonnull
    private static String cacheKey(final PersonId personId, final ExternalSystemId systemId) {
        // The person id and the system id joined by "/"; ids p and s give the key "p/s".
        return personId.getId() + "/" + systemId.getId();
    }
}
