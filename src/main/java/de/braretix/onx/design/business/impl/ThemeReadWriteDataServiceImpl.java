/*
 * Reads go to the cache first and fall back to the ThemeDao, filling the cache on a miss. The
 * default theme is cached already completed with the factory defaults, so later reads skip that
 * step. Both public writes check ADMIN_MODIFY_DEFAULT_DESIGN, collect one attribute per type in an
 * EnumMap and pass it to storeDefaultTheme. That method does the one DAO write, then clears the
 * caches and then calls the listener, in that order. getFactoryDefaultTheme does no cache lookup
 * and reads the DAO on each call.
 */
package de.braretix.onx.design.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.design.business.ThemeReadDataService;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.business.ThemeUpdateListener;
import de.braretix.onx.design.business.ThemeUpdateSource;
import de.braretix.onx.design.persistence.ThemeDao;
import de.braretix.onx.design.persistence.model.DBTheme;
import de.braretix.onx.design.persistence.model.DBThemeAttribute;
import de.braretix.onx.design.shared.DefaultThemeAttributeValueFactory;
import de.braretix.onx.design.shared.model.ITheme;
import de.braretix.onx.design.shared.model.IThemeAttribute;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.ThemeId;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads and writes the themes over the {@link ThemeDao}; themes are cached by id, the default theme
 * separately. Every write empties the caches and tells the {@link ThemeUpdateListener}.
 */
@Service
@ParametersAreNonnullByDefault
public class ThemeReadWriteDataServiceImpl implements ThemeService, ThemeReadDataService, ThemeUpdateSource {

    /**
     * The caches of the theme service.
     */
    public enum ThemeEhCacheNames implements EhCacheName {
        /** the themes by id */
        THEME_BY_ID("theme.byId"),
        /** the default theme, completed with the factory defaults */
        DEFAULT_THEME("theme.default");

        /**
         * The cache name the EhcacheClient is asked for.
         */
        private final String _cacheName;

        ThemeEhCacheNames(final String cacheName) {
            _cacheName = cacheName;
        }

        @Override
        public String getCacheName() {
            return _cacheName;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(ThemeReadWriteDataServiceImpl.class);

    /**
     * The only key used in the DEFAULT_THEME cache, so that cache holds at most one entry.
     */
    private static final String DEFAULT_THEME_KEY = "default";

    /**
     * Name given to a default theme created on the first write, and the fallback name of the
     * factory default theme when none is stored.
     */
    private static final String DEFAULT_THEME_NAME = "default";

    private final ThemeDao _themeDao;

    private final EhcacheClient _cache;

    /**
     * Volatile so that a listener set on one thread is seen by writes on other threads; while it
     * is null, writes tell no one.
     */
    private volatile ThemeUpdateListener _updateListener;

    @Autowired
    public ThemeReadWriteDataServiceImpl(final ThemeDao themeDao, final EhcacheClient cache) {
        _themeDao = themeDao;
        _cache = cache;
    }

    @Override
    public void setUpdateListener(final ThemeUpdateListener listener) {
        _updateListener = listener;
    }

    @Override
    @Nonnull
    public ImmutableList<Theme> getAvailableThemes() {
        // Goes straight to the DAO; the caches are neither read nor filled here.
        return _themeDao.getAvailableThemes();
    }

    @Override
    @Nonnull
    public Theme getDefaultTheme() {
        // A hit returns the completed theme put there by an earlier call; every write through
        // storeDefaultTheme empties this cache.
        final Theme cached = _cache.get(ThemeEhCacheNames.DEFAULT_THEME, DEFAULT_THEME_KEY);
        if (cached != null) {
            return cached;
        }
        final Theme stored = _themeDao.getDefaultTheme();
        // Example: a stored theme holding only a value for type A gets one ThemeAttribute with the
        // factory default for each other type that has one; with nothing stored, the whole result
        // is the factory default theme.
        final Theme result = stored != null ? withFactoryDefaults(stored) : getFactoryDefaultTheme();
        // The fallback is cached too, so a missing default theme is not looked up again until the
        // next write clears the cache.
        _cache.put(ThemeEhCacheNames.DEFAULT_THEME, DEFAULT_THEME_KEY, result);
        return result;
    }

    @Override
    @Nonnull
    public Theme getFactoryDefaultTheme() {
        // Read only for the id and name of the stored default theme; its attribute values are
        // ignored.
        final Theme stored = _themeDao.getDefaultTheme();
        final ThemeId themeId = stored != null ? stored.getId() : null;
        final List<ThemeAttribute> attributes = new ArrayList<>();
        // A type for which DefaultThemeAttributeValueFactory returns an absent Optional gets no
        // attribute, so the result may hold fewer attributes than there are types.
        for (final ThemeAttributeType type : ThemeAttributeType.values()) {
            final Optional<String> value = type.accept(DefaultThemeAttributeValueFactory.INSTANCE);
            if (value.isPresent()) {
                attributes.add(new ThemeAttribute(themeId, value.get(), type));
            }
        }
        // With nothing stored, the id is null and the name is DEFAULT_THEME_NAME; the theme is
        // flagged as default either way.
        return new Theme(themeId, stored != null ? stored.getName() : DEFAULT_THEME_NAME, true, attributes);
    }

    @Override
    @CheckForNull
    public Theme getByIdUnauthorized(final ThemeId themeId) {
        // The cache key is the numeric id as decimal text; for example, id 42 gives "42".
        final String key = Long.toString(themeId.getId());
        final Theme cached = _cache.get(ThemeEhCacheNames.THEME_BY_ID, key);
        if (cached != null) {
            return cached;
        }
        final Theme theme = _themeDao.getById(themeId);
        // Only found themes are cached, so an unknown id goes to the DAO on every call.
        if (theme != null) {
            _cache.put(ThemeEhCacheNames.THEME_BY_ID, key, theme);
        }
        return theme;
    }

    @Override
    @Nonnull
    public Theme updateDefaultTheme(final ITheme newTheme, final AuthorizationContext authorizationContext) {
        // Runs before anything is read or written.
        authorizationContext.check(StaticAction.ADMIN_MODIFY_DEFAULT_DESIGN);
        // Keyed by type, so of two given attributes of the same type the later one is kept, and
        // iteration follows the enum order.
        final Map<ThemeAttributeType, IThemeAttribute> attributes = new EnumMap<>(ThemeAttributeType.class);
        for (final IThemeAttribute attribute : newTheme.getThemeAttributes()) {
            // Null entries of the given theme are skipped.
            if (attribute != null) {
                attributes.put(attribute.getAttributeType(), attribute);
            }
        }
        // Types the new theme lacks are not carried over from the stored theme, so they drop out
        // of the stored row and fall back to the factory default on the next read.
        storeDefaultTheme(attributes);
        // Reads again through the now empty cache, so the returned theme is completed with the
        // factory defaults.
        return getDefaultTheme();
    }

    @Override
    public void setDefaultThemeAttribute(final ThemeAttribute attribute,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        authorizationContext.check(StaticAction.ADMIN_MODIFY_DEFAULT_DESIGN);
        // Read from the DAO rather than the cache, so the merge starts from the stored attributes
        // only and the factory defaults are never written back.
        final Theme stored = _themeDao.getDefaultTheme();
        final Map<ThemeAttributeType, IThemeAttribute> attributes = new EnumMap<>(ThemeAttributeType.class);
        if (stored != null) {
            for (final ThemeAttribute existing : stored.getThemeAttributes()) {
                attributes.put(existing.getAttributeType(), existing);
            }
        }
        // Replaces any stored attribute of the same type; if the new value is null,
        // storeDefaultTheme writes no row for it, which removes that type from the stored theme.
        attributes.put(attribute.getAttributeType(), attribute);
        storeDefaultTheme(attributes);
    }

    /**
     * Stores the attributes with a value as the attributes of the default theme; creates the default
     * theme when there is none.
     */
    private void storeDefaultTheme(final Map<ThemeAttributeType, IThemeAttribute> attributes) {
        final Theme stored = _themeDao.getDefaultTheme();
        final ThemeId themeId;
        final String name;
        // A stored default theme without an id is handled like a missing one, and a new theme is
        // created.
        if (stored != null && stored.getId() != null) {
            themeId = stored.getId();
            name = stored.getName();
        } else {
            // Marked as default right after creation, so later DAO lookups of the default theme
            // find the theme this write fills.
            themeId = _themeDao.createTheme(DEFAULT_THEME_NAME);
            _themeDao.setDefaultTheme(themeId);
            name = DEFAULT_THEME_NAME;
        }
        final List<DBThemeAttribute> rows = new ArrayList<>();
        for (final IThemeAttribute attribute : attributes.values()) {
            // Attributes with a null value get no row, so the stored theme loses that type.
            if (attribute.getValue() != null) {
                // Rows use the default theme's id, not the attribute's own theme id, so attributes
                // taken from another theme are stored on the default theme.
                rows.add(new DBThemeAttribute(themeId, attribute.getAttributeType(), attribute.getValue()));
            }
        }
        _themeDao.updateTheme(new DBTheme(themeId, name, true, rows));
        // Cleared after the write, because clearing first would let a concurrent read refill the
        // cache with the old values; both caches are cleared because the default theme can also be
        // cached by id.
        clearCaches();
        // Called last, so a listener that reads the theme sees the new values through the emptied
        // caches; isDefault is always true because this class writes only the default theme.
        notifyListener(themeId);
    }

    private void clearCaches() {
        _cache.clear(ThemeEhCacheNames.DEFAULT_THEME);
        _cache.clear(ThemeEhCacheNames.THEME_BY_ID);
    }

    private void notifyListener(final ThemeId themeId) {
        // Read once into a local, so the null check and the call use the same listener even if
        // another thread replaces it meanwhile.
        final ThemeUpdateListener listener = _updateListener;
        if (listener != null) {
            // A failing listener is logged and its exception is not passed on, so the already
            // stored change still returns normally to the caller.
            try {
                listener.onThemeUpdated(themeId, true);
            } catch (final RuntimeException e) {
                LOG.error("Theme update listener failed for theme " + themeId, e);
            }
        }
    }

    /**
     * Adds the factory default of every attribute the theme lacks.
     */
    @Nonnull
    private static Theme withFactoryDefaults(final Theme theme) {
        // Starts from the theme's own attributes, which keep their order; the defaults are
        // appended after them.
        final List<ThemeAttribute> attributes = new ArrayList<>(theme.getThemeAttributes());
        for (final ThemeAttributeType type : ThemeAttributeType.values()) {
            // An attribute that is present with a null value counts as present and gets no
            // default.
            if (theme.getAttribute(type) == null) {
                final Optional<String> value = type.accept(DefaultThemeAttributeValueFactory.INSTANCE);
                if (value.isPresent()) {
                    attributes.add(new ThemeAttribute(theme.getId(), value.get(), type));
                }
            }
        }
        // The result is always flagged as default, whatever the given theme says.
        return new Theme(theme.getId(), theme.getName(), true, attributes);
    }
}
