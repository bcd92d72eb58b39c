package com.ellebex.toro.common.integration.persistence;

import com.ellebex.toro.common.shared.model.Language;
import com.google.common.collect.ImmutableList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Reads the languages the platform is available in (table language).
 */
public interface LanguageDAO {

    /**
     * @return the language of the code, null if the platform is not available in it
     */
    @CheckForNull
    Language getById(@Nonnull String id);

    /**
     * @return all languages the platform is available in, ordered by code
     */
    @Nonnull
    ImmutableList<Language> getAll();
}
