package de.braretix.onx.profile.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The translations of the names of profile sections and attributes and of their predefined
 * values.
 */
public interface ProfileAttributeTranslationService {

    /**
     * @return per name or value its translation into the language (falling back to the defaults)
     */
    @Nonnull
    ImmutableMap<String, String> getProfileAttributeTranslations(@Nullable String locale);

    /**
     * @return per name or value its translations into all available languages
     */
    @Nonnull
    ImmutableSetMultimap<String, String> getAllProfileAttributeTranslations();
}
