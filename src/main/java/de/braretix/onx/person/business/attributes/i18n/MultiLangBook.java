package de.braretix.onx.person.business.attributes.i18n;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * The translations of terms into several languages.
 */
public final class MultiLangBook {

    private final ImmutableList<Translations> _translations;

    public MultiLangBook(@Nonnull final Collection<Translations> translations) {
        // The copy means later changes to the caller's collection have no effect; the collection's
        // order decides which translation serves as fallback.
        _translations = ImmutableList.copyOf(translations);
    }

    /**
     * @return every term translated into at least one language
     */
    @Nonnull
    public ImmutableSet<String> getAllTerms() {
        final ImmutableSet.Builder<String> result = ImmutableSet.builder();
        for (final Translations translations : _translations) {
            // The set keeps each term once, even when several languages translate it.
            result.addAll(translations.getTranslations().keySet());
        }
        return result.build();
    }

    /**
     * @return the translations of the term
     */
    @Nonnull
    public MultiLangString getI18n(@Nonnull final String term) {
        // A light view; each getFor call reads the book's translations afresh.
        return new MultiLangString(term);
    }

    /**
     * One term in all languages of the book.
     */
    public final class MultiLangString {

        private final String _term;

        private MultiLangString(final String term) {
            _term = term;
        }

        /**
         * @return the translation into the language; if there is none, the translation into the
         *         first language of the book that has one, else the term itself
         */
        @Nonnull
        public String getFor(@Nonnull final Language language) {
            // The requested language wins wherever it stands; otherwise the first translation in
            // book order is used. For example, with books [en, de], a term translated into both,
            // and a request for fr, the en text is returned.
            String fallback = null;
            for (final Translations translations : _translations) {
                final String translation = translations.get(_term);
                if (translation != null) {
                    if (translations.getLanguage().equals(language)) {
                        return translation;
                    }
                    if (fallback == null) {
                        fallback = translation;
                    }
                }
            }
            return fallback != null ? fallback : _term;
        }
    }
}
