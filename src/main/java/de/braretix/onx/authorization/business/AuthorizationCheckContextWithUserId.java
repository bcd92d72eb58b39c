package de.braretix.onx.authorization.business;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.Optional;

import javax.annotation.Nonnull;

/**
 * An {@link AuthorizationCheckContextWithLocale} of one user in one tenant.
 */
public interface AuthorizationCheckContextWithUserId extends AuthorizationCheckContextWithLocale {

    @Nonnull
    PersonId getUserId();

    /**
     * @return the tenant of the request; empty for a cross-tenant request
     */
    @Nonnull
    Optional<TenantId> getOptionalTenantId();

    /**
     * @return the tenant of the request
     * @throws ServiceException for a cross-tenant request, which has no tenant
     */
    @Nonnull
    default TenantId getTenantId() {
        // A request without a tenant fails here instead of returning null.
        return getOptionalTenantId().orElseThrow(
                () -> new ServiceException("The authorization context of " + getUserId() + " has no tenant"));
    }

    /**
     * Drops what this context has cached, so that changed memberships, roles and items are seen.
     */
    void invalidate();
}
