package de.braretix.onx.translation.model;

import javax.annotation.Nonnull;

/**
 * The languages texts can be translated into (the target languages of DeepL).
 */
public enum TranslationLanguage {
    BG, CS, DA, DE, EL, EN_GB, EN_US, ES, ET, FI, FR, HU, ID, IT, JA, KO, LT, LV, NB, NL, PL, PT_BR, PT_PT, RO, RU,
    SK, SL, SV, TR, UK, ZH;

    /**
     * @return the code of the language for DeepL, e.g. "EN-GB"
     */
    @Nonnull
    public String getDeeplCode() {
        // The underscore only separates the region, so EN_GB becomes "EN-GB" and ZH stays "ZH".
        return name().replace('_', '-');
    }
}
