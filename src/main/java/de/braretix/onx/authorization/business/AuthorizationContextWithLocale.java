package de.braretix.onx.authorization.business;

import javax.annotation.Nonnull;

/**
 * Whatever knows the language of the user, for texts in the user's language (placeholders, error
 * messages). Every {@link AuthorizationCheckContextWithLocale} is one.
 */
public interface AuthorizationContextWithLocale {

    /**
     * @return the language code of the user, e.g. "de"
     */
    @Nonnull
    String getLocale();
}
