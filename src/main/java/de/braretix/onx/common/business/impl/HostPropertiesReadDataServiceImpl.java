/*
 * Serves host properties per locale from an Ehcache cache, loading a locale through
 * HostPropertiesLoader when it is missing. Two event-bus handlers empty the whole cache when the
 * configuration file or the profile attribute configuration changes, and the next request then
 * reloads from the loader.
 */
package de.braretix.onx.common.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.HostPropertiesLoader;
import de.braretix.onx.common.business.HostPropertiesService;
import de.braretix.onx.common.business.configfile.ConfigFileChangeEvent;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.cache.AbstractSingleLoadingCacheAccessor;
import de.braretix.onx.common.shared.model.HostPropertiesBean;
import de.braretix.onx.profile.business.events.ProfileAttributeConfigurationChangedEvent;

import java.util.function.Function;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Caches the host properties per language; the cache is emptied when the configuration file or the
 * profile attribute configuration changes.
 */
@Service
public class HostPropertiesReadDataServiceImpl implements HostPropertiesService, ServerEventHandler {

    /**
     * The cache of the host properties.
     */
    public enum HostPropertiesEhCacheName implements EhCacheName {
        HOST_PROPERTIES("hostProperties.byLocale");

        private final String _cacheName;

        HostPropertiesEhCacheName(@Nonnull final String cacheName) {
            _cacheName = cacheName;
        }

        @Override
        public String getCacheName() {
            return _cacheName;
        }
    }

    private final AbstractSingleLoadingCacheAccessor<HostPropertiesEhCacheName, String, HostPropertiesBean> _cache;

    @Autowired
    public HostPropertiesReadDataServiceImpl(@Nonnull final EhcacheClient ehcacheClient, @Nonnull final HostPropertiesLoader loader) {
        // Function.identity makes the locale string itself the cache key. A null from the loader
        // is not cached, so a locale without properties reaches the loader again on every call.
        _cache = AbstractSingleLoadingCacheAccessor.create(ehcacheClient, HostPropertiesEhCacheName.HOST_PROPERTIES,
                loader::getHostPropertiesByLocale, Function.identity());
    }

    @Nonnull
    @Override
    public HostPropertiesBean getHostPropertiesForLocale(@Nonnull final String locale) {
        final HostPropertiesBean result = _cache.getSingle(locale);
        // Null here means the loader had no properties for the locale. It is turned into an
        // exception so that the method never returns null.
        if (result == null) {
            throw new IllegalStateException("no host properties for locale " + locale);
        }
        return result;
    }

    @Subscribe
    public void onConfigChange(@Nonnull final ConfigFileChangeEvent event) {
        // Clears all locales, not only one, so every locale is rebuilt from the changed
        // configuration.
        _cache.invalidateAll();
    }

    @Subscribe
    public void onProfileAttributeConfigurationChange(@Nonnull final ProfileAttributeConfigurationChangedEvent event) {
        // Same full clear as for a configuration file change.
        _cache.invalidateAll();
    }
}
