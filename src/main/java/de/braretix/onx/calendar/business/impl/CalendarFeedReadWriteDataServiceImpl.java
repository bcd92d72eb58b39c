/*
 * Serves both the read and the write side of calendar-feed access tokens over one DAO. Looking up
 * a token by person goes through an Ehcache-backed accessor, which asks the DAO for any persons it
 * does not hold. Looking up by token string goes straight to the DAO, because the cache is keyed
 * by person. Each write first changes the database and then drops that person's cache entry, so
 * the next person lookup reloads the current row.
 */
package de.braretix.onx.calendar.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.calendar.business.CalendarFeedReadDataService;
import de.braretix.onx.calendar.business.CalendarFeedWriteDataService;
import de.braretix.onx.calendar.integration.persistence.CalendarFeedDAO;
import de.braretix.onx.calendar.server.model.DBICalAccessToken;
import de.braretix.onx.common.cache.AbstractMapLoadingCacheAccessor;
import de.braretix.onx.common.shared.model.PersonId;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads and writes the access tokens of the calendar feeds over the {@link CalendarFeedDAO}; the
 * tokens of the persons are cached.
 */
@Service
@ParametersAreNonnullByDefault
public class CalendarFeedReadWriteDataServiceImpl implements CalendarFeedReadDataService, CalendarFeedWriteDataService {

    /**
     * Names of the caches of the calendar feeds.
     */
    public enum CalendarFeedServiceEhCacheName implements EhCacheName {
        /**
         * The only cache of this service; the accessor finds the cache through this name.
         */
        TOKEN_BY_PERSON("calendarfeed.tokenByPerson");

        private final String _cacheName;

        private CalendarFeedServiceEhCacheName(final String cacheName) {
            _cacheName = cacheName;
        }

        @Override
        public String getCacheName() {
            return _cacheName;
        }
    }

    /**
     * Caches the tokens by the persons they belong to.
     */
    private static final class TokenCacheAccessor
            extends AbstractMapLoadingCacheAccessor<CalendarFeedServiceEhCacheName, PersonId, DBICalAccessToken> {

        private final CalendarFeedDAO _dao;

        TokenCacheAccessor(final EhcacheClient cache, final CalendarFeedDAO dao) {
            super(cache, CalendarFeedServiceEhCacheName.TOKEN_BY_PERSON);
            _dao = dao;
        }

        @Override
        protected Map<? extends PersonId, ? extends DBICalAccessToken> getFromDatabaseMulti(final Set<? extends PersonId> inputs) {
            // Makes one DAO call per person; a person without a token is left out of the map
            // instead of being mapped to null.
            final Map<PersonId, DBICalAccessToken> result = new HashMap<>();
            for (final PersonId personId : inputs) {
                final DBICalAccessToken token = _dao.getTokenByPersonId(personId);
                if (token != null) {
                    result.put(personId, token);
                }
            }
            return result;
        }

        @Override
        protected String keyToString(final PersonId key) {
            // The cache key is the decimal form of the person's numeric id, for example id 42
            // gives "42".
            return Long.toString(key.getId());
        }
    }

    private final CalendarFeedDAO _dao;

    private final TokenCacheAccessor _tokenCacheAccessor;

    @Autowired
    public CalendarFeedReadWriteDataServiceImpl(final CalendarFeedDAO dao, final EhcacheClient ehcacheClient) {
        _dao = dao;
        // The accessor uses the same DAO as the direct reads and writes, so cached and uncached
        // lookups see the same data.
        _tokenCacheAccessor = new TokenCacheAccessor(ehcacheClient, dao);
    }

    @Override
    public DBICalAccessToken getTokenByPersonId(final PersonId personId) {
        // Asks the accessor for a one-person set; a person left out of the loaded map makes get
        // return null.
        return _tokenCacheAccessor.getMap(ImmutableSet.of(personId)).get(personId);
    }

    @Override
    public DBICalAccessToken getPersonIdByToken(final String token) {
        // Not cached, because the cache is keyed by person and cannot be searched by token string.
        return _dao.getTokenByToken(token);
    }

    @Override
    public int createICalAccessToken(final String token, final PersonId personId) {
        final DBICalAccessToken accessToken = new DBICalAccessToken();
        accessToken.setToken(token);
        accessToken.setPersonId(personId);
        // A new token starts inactive; only updateTokenStatus switches the feed on.
        accessToken.setActive(false);
        final int result = _dao.insertToken(accessToken);
        // Invalidated after the insert so that a lookup made before the token existed is not
        // served from the cache.
        _tokenCacheAccessor.invalidateKeys(ImmutableSet.of(personId));
        return result;
    }

    @Override
    public void invalidateICalAccessToken(final PersonId personId) {
        // Deletes the row before dropping the cache entry, so the next lookup for the person finds
        // no token.
        _dao.deleteTokenByPersonId(personId);
        _tokenCacheAccessor.invalidateKeys(ImmutableSet.of(personId));
    }

    @Override
    public void updateTokenStatus(final PersonId personId, final boolean active) {
        _dao.updateTokenStatus(personId, active);
        // The stored token carries the active flag, so the cached copy is dropped once the status
        // changes.
        _tokenCacheAccessor.invalidateKeys(ImmutableSet.of(personId));
    }
}
