/*
 * Keeps the whole language table as one cached list under the single key ALL, loaded from
 * LanguageDAO on a miss; both public methods read that list through getAll and derive the codes or
 * the localized names from it.
 */
package com.ellebex.toro.common.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.common.business.LanguageService;
import com.ellebex.toro.common.integration.persistence.LanguageDAO;
import com.ellebex.toro.common.shared.model.Language;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.cache.AbstractSingleLoadingCacheAccessor;

import java.util.ArrayList;
import java.util.Locale;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads the languages from the database and caches them.
 */
@Service
public class LanguageServiceImpl implements LanguageService {

    /**
     * The cache of the languages.
     */
    public enum LanguageServiceCacheName implements EhCacheName {
        /**
         * No limits are overridden, so the defaults of EhCacheName apply: the cached list expires
         * after one hour and the next call reloads it.
         */
        LANGUAGES("language.all");

        private final String _cacheName;

        LanguageServiceCacheName(@Nonnull final String cacheName) {
            _cacheName = cacheName;
        }

        @Override
        public String getCacheName() {
            return _cacheName;
        }
    }

    private static final String ALL = "all";

    private final AbstractSingleLoadingCacheAccessor<LanguageServiceCacheName, String, ArrayList<Language>> _cache;

    @Autowired
    public LanguageServiceImpl(@Nonnull final EhcacheClient ehcacheClient, @Nonnull final LanguageDAO languageDAO) {
        // The loader ignores its key and always returns every language, so ALL is the only key
        // ever used.
        _cache = AbstractSingleLoadingCacheAccessor.create(ehcacheClient, LanguageServiceCacheName.LANGUAGES,
                key -> new ArrayList<>(languageDAO.getAll()), key -> key);
    }

    @Nonnull
    private ImmutableList<Language> getAll() {
        final ArrayList<Language> result = _cache.getSingle(ALL);
        // A missing list gives an empty result; the copy keeps callers from changing the cached
        // list.
        return result == null ? ImmutableList.<Language> of() : ImmutableList.copyOf(result);
    }

    @Nonnull
    @Override
    public ImmutableSet<String> getAvailableLanguageCode() {
        final ImmutableSet.Builder<String> result = ImmutableSet.builder();
        for (final Language language : getAll()) {
            // The set drops duplicate ids and keeps the order in which they first appear.
            result.add(language.getId());
        }
        return result.build();
    }

    @Nonnull
    @Override
    public ImmutableList<Language> getAvailableLanguages(@Nonnull final String locale) {
        // Underscores become hyphens so that a locale such as "de_DE" parses as the language and
        // region tag "de-DE".
        final Locale inLocale = Locale.forLanguageTag(locale.replace('_', '-'));
        final ImmutableList.Builder<Language> result = ImmutableList.builder();
        for (final Language language : getAll()) {
            final Locale languageLocale = new Locale(language.getId());
            String name = languageLocale.getDisplayLanguage(inLocale);
            // getDisplayLanguage returns the code itself when Java has no name for it; the
            // database name is then used, or the code if that name is empty. For example, id "de"
            // with locale "en" gives "German".
            if (Strings.isNullOrEmpty(name) || name.equals(language.getId())) {
                name = Strings.isNullOrEmpty(language.getName()) ? language.getId() : language.getName();
            }
            result.add(new Language(language.getId(), name));
        }
        return result.build();
    }
}
