package de.braretix.onx.authorization.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.Role;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;

/**
 * An {@link AuthorizationCheckContext} that also knows the language of its user.
 */
public interface AuthorizationCheckContextWithLocale extends AuthorizationCheckContext, AuthorizationContextWithLocale {

    /**
     * @return the language of the user, or the platform's default language
     */
    @Override
    @Nonnull
    String getLocale();

    /**
     * @return a context that holds exactly the given roles, e.g. to check what is public
     */
    @CheckReturnValue
    @Nonnull
    AuthorizationCheckContext getContextForRoles(@Nonnull ImmutableSet<? extends Role> roles);
}
