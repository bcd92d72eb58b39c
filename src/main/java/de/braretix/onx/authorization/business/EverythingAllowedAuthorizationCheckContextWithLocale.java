package de.braretix.onx.authorization.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.Role;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * An {@link EverythingAllowedAuthorizationCheckContext} with a language for texts.
 */
public class EverythingAllowedAuthorizationCheckContextWithLocale extends EverythingAllowedAuthorizationCheckContext
        implements AuthorizationCheckContextWithLocale {

    /**
     * Everything allowed, English texts.
     */
    public static final EverythingAllowedAuthorizationCheckContextWithLocale EN = new EverythingAllowedAuthorizationCheckContextWithLocale("en");

    private final String _locale;

    public EverythingAllowedAuthorizationCheckContextWithLocale(@Nonnull final String locale) {
        // A null locale fails at construction, so getLocale() never returns null.
        _locale = Objects.requireNonNull(locale);
    }

    @Override
    public String getLocale() {
        return _locale;
    }

    /**
     * A context that may do everything may do it for every role set as well.
     */
    @Override
    public AuthorizationCheckContext getContextForRoles(final ImmutableSet<? extends Role> roles) {
        // The roles are ignored. The returned context keeps this locale and still allows
        // everything.
        return this;
    }
}
