package de.braretix.onx.person.business.attributes.i18n;

import com.google.common.base.Function;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A language, given by its ISO 639 code (e.g. "de"); a locale like "de_DE" or "de-DE" stands for
 * its language.
 */
public final class Language {

    /**
     * Gives the language of a code; null for null or a string that is no language code.
     */
    public static final Function<String, Language> FROM_STRING = new Function<String, Language>() {
        @Override
        public Language apply(@Nullable final String input) {
            // Unlike of, this returns null instead of throwing for null or a string that is no
            // language code.
            return parse(input);
        }
    };

    /**
     * Two or three lowercase letters, so both two-letter and three-letter codes pass; digits or
     * longer codes fail.
     */
    private static final Pattern CODE = Pattern.compile("[a-z]{2,3}");

    private final String _code;

    private Language(@Nonnull final String code) {
        _code = code;
    }

    /**
     * @throws IllegalArgumentException if the string is no language code
     */
    @Nonnull
    public static Language of(@Nullable final String code) {
        final Language result = parse(code);
        if (result == null) {
            throw new IllegalArgumentException("No language code: " + code);
        }
        return result;
    }

    @CheckForNull
    private static Language parse(@Nullable final String code) {
        if (code == null) {
            return null;
        }
        // Keeps only the part before the first '_' or '-', trimmed and lowercased with the root
        // locale so the default locale cannot change the result; for example " DE-de " gives "de".
        final String language = code.trim().split("[_-]", 2)[0].toLowerCase(Locale.ROOT);
        return CODE.matcher(language).matches() ? new Language(language) : null;
    }

    @Nonnull
    public String getCode() {
        return _code;
    }

    @Override
    public boolean equals(final Object obj) {
        // Equality is by code alone, so "de_DE" and "de-AT" give equal languages.
        return this == obj || obj instanceof Language && _code.equals(((Language) obj)._code);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_code);
    }

    @Override
    public String toString() {
        return _code;
    }
}
