package com.ellebex.toro.common.business;

import com.ellebex.toro.common.shared.model.Language;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Knows the languages the platform is available in.
 */
public interface LanguageService {

    /**
     * @return the ISO 639 codes of the languages, e.g. "de", "en"
     */
    @Nonnull
    ImmutableSet<String> getAvailableLanguageCode();

    /**
     * @param locale the language the names are given in
     * @return the languages with their names in the locale's language (each language's own name where
     *         that is unknown)
     */
    @Nonnull
    ImmutableList<Language> getAvailableLanguages(@Nonnull String locale);
}
