package de.braretix.onx.authorization.business;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.impl.AuthorizationCheckContextWithRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates {@link AuthorizationContext}s for users and check contexts for role sets.
 */
public interface AuthorizationContextProvider {

    /**
     * @return the context of the user in the user's own tenant
     */
    @CheckReturnValue
    @Nonnull
    AuthorizationContext getAuthorizationContextForUser(@Nonnull PersonId personId);

    /**
     * @param tenantId the tenant of the request; null for a cross-tenant request, which needs
     *            ADMIN_MANAGE_TENANTS
     * @param locale the language of the user, may be null
     */
    @CheckReturnValue
    @Nonnull
    AuthorizationContext getAuthorizationContext(@Nonnull PersonId userId, @Nullable TenantId tenantId,
            @Nullable String locale) throws PermissionDeniedException;

    /**
     * For checks that do not depend on the current user.
     */
    @CheckReturnValue
    @Nonnull
    PersonIndependentAuthorizationContext getPersonIndependentAuthorizationContext();

    /**
     * @return the context of somebody who is not logged in
     */
    @CheckReturnValue
    @Nonnull
    AuthorizationCheckContextWithRole getAuthorizationContextForNotLoggedInUser();

    /**
     * @return a context that holds exactly the given roles
     */
    @CheckReturnValue
    @Nonnull
    AuthorizationCheckContextWithRole getAuthorizationCheckContextForRoles(@Nonnull ImmutableSet<? extends Role> roles);
}
