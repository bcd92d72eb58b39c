package de.braretix.onx.person.business.attributes.i18n;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.person.business.attributes.errors.ConfigErrorException;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The translations of terms (e.g. role names) into one language, read from a configured text of
 * entries "term=translation", separated by ';' or line breaks. An empty text has no entries.
 */
public final class Translations {

    /**
     * Runs of ';', CR and LF separate entries; each entry is trimmed and blank ones are dropped,
     * so "a=b; ;c=d" gives two entries.
     */
    private static final Splitter ENTRIES = Splitter.onPattern("[;\\r\\n]+").omitEmptyStrings().trimResults();

    private final Language _language;
    private final ImmutableMap<String, String> _translations;

    /**
     * @throws ConfigErrorException if an entry has no "=" or no term
     */
    public Translations(@Nonnull final Language language, @Nullable final String configuration) throws ConfigErrorException {
        _language = language;
        final Map<String, String> translations = new LinkedHashMap<>();
        // A null configuration yields no entries rather than an error.
        if (configuration != null) {
            for (final String entry : ENTRIES.split(configuration)) {
                final int separator = entry.indexOf('=');
                // -1 means no '=' and 0 an empty term; since the entry is already trimmed, " =x"
                // also fails. An empty translation such as "a=" is accepted.
                if (separator <= 0) {
                    throw new ConfigErrorException("Invalid translation entry '" + entry + "' for language " + language);
                }
                // Splits at the first '=', so "a=b=c" maps a to "b=c"; a repeated term keeps its
                // first position but takes the last translation.
                translations.put(entry.substring(0, separator).trim(), entry.substring(separator + 1).trim());
            }
        }
        _translations = ImmutableMap.copyOf(translations);
    }

    @Nonnull
    public Language getLanguage() {
        return _language;
    }

    /**
     * @return the translated terms and their translations
     */
    @Nonnull
    public ImmutableMap<String, String> getTranslations() {
        return _translations;
    }

    /**
     * @return the translation of the term, null if there is none
     */
    @CheckForNull
    public String get(@Nonnull final String term) {
        return _translations.get(term);
    }
}
