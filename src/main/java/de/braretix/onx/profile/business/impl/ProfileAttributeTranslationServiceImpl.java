/*
 * Builds the profile attribute translation maps from the i18n service. A map is built either for
 * one locale, with "en" used when none is given, or merged across every language the service
 * reports as available. Both public methods go through translations, which asks the service for
 * one locale and the fixed namespace. It then takes the map stored under KEY from each returned
 * locale entry and skips entries that are not maps as well as null terms. The only state is the
 * injected service.
 */
package de.braretix.onx.profile.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.business.I18nextService;
import de.braretix.onx.person.business.attributes.i18n.Language;
import de.braretix.onx.profile.business.ProfileAttributeTranslationService;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads the profile attribute translations from the i18n namespace "profile-attributes-default",
 * key "profileAttribute": the defaults (the names themselves) overridden by the translation files.
 */
@Service
@ParametersAreNonnullByDefault
public class ProfileAttributeTranslationServiceImpl implements ProfileAttributeTranslationService {

    static final String NAMESPACE = "profile-attributes-default";
    static final String KEY = "profileAttribute";

    private static final String DEFAULT_LOCALE = "en";

    @Autowired
    private I18nextService _i18nextService;

    @Override
    public ImmutableMap<String, String> getProfileAttributeTranslations(@Nullable final String locale) {
        // A null locale falls back to "en"; any other string is passed on unchecked, so an unknown
        // code simply yields whatever the service returns for it.
        return translations(locale != null ? locale : DEFAULT_LOCALE);
    }

    @Override
    public ImmutableSetMultimap<String, String> getAllProfileAttributeTranslations() {
        // A set multimap keeps every distinct translation of a key across languages, so a key
        // rendered as "Name" in one language and "Nom" in another maps to both, while identical
        // text in two languages is kept once.
        final ImmutableSetMultimap.Builder<String, String> result = ImmutableSetMultimap.builder();
        for (final Language language : _i18nextService.getAvailableLanguages()) {
            translations(language.getCode()).forEach(result::put);
        }
        return result.build();
    }

    @Nonnull
    @SuppressWarnings("unchecked")
    private ImmutableMap<String, String> translations(final String locale) {
        // The result is read as nested maps (locale, then namespace, then key, then term) through
        // unchecked casts; the two false flags are passed as they stand.
        final Map<String, Object> byLocale = _i18nextService.getTranslation(ImmutableList.of(locale), ImmutableList.of(NAMESPACE), false, false);
        final ImmutableMap.Builder<String, String> result = ImmutableMap.builder();
        for (final Object namespaces : byLocale.values()) {
            // Each locale entry is cast to a map, so a non-map value there would throw
            // ClassCastException.
            final Object namespace = ((Map<String, Object>) namespaces).get(NAMESPACE);
            final Object terms = namespace instanceof Map ? ((Map<String, Object>) namespace).get(KEY) : null;
            if (terms instanceof Map) {
                for (final Map.Entry<String, Object> term : ((Map<String, Object>) terms).entrySet()) {
                    // Null terms are skipped because ImmutableMap.Builder rejects null values.
                    if (term.getValue() != null) {
                        result.put(term.getKey(), term.getValue().toString());
                    }
                }
            }
        }
        // If the same key arrives under several returned locale entries, buildKeepingLast keeps
        // the one put last instead of throwing on the duplicate as build() would.
        return result.buildKeepingLast();
    }
}
