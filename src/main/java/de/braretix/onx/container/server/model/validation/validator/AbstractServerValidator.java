package de.braretix.onx.container.server.model.validation.validator;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.validation.JucoValidator;

import javax.annotation.Nonnull;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Base of the validators that run on the server: gives the language for their messages.
 */
public abstract class AbstractServerValidator {

    /**
     * The language of the user the current validation runs for (see
     * {@link JucoValidator#getCurrentAuthorizationContext()}); the locale of the current request
     * when that context has none.
     */
    @Nonnull
    protected String getLanguage() {
        final AuthorizationCheckContextWithUserId context = JucoValidator.getCurrentAuthorizationContext();
        // instanceof is false for null, so a missing context falls through to the request locale.
        if (context instanceof AuthorizationCheckContextWithLocale) {
            final String locale = ((AuthorizationCheckContextWithLocale) context).getLocale();
            if (locale != null) {
                return locale;
            }
        }
        // Locale.toString gives forms such as "de_DE", or "en" when there is no country.
        return LocaleContextHolder.getLocale().toString();
    }
}
