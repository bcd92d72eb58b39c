package de.braretix.onx.tenant.business;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.server.AfterCommitCallback;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

import java.util.List;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Tenant lookup, lifecycle and switching of the tenant held by the current security context.
 */
@ParametersAreNonnullByDefault
public interface TenantService {

    /**
     * Checks if there is exactly one tenant.
     * Returns that tenant id.
     *
     * @return Id of the only tenant or absent, if there
     * is none or more than one.
     */
    @Nonnull
    Optional<TenantId> getOnlyTenant();

    /**
     * @return All tenant IDs
     */
    @Nonnull
    List<TenantId> getAllTenants();

    /**
     * @return Tenant by tenant id or absent if it does not exists
     */
    Optional<Tenant> getTenantById(TenantId tenantId);

    /**
     * Deletes tenant by id.
     */
    @CheckReturnValue AfterCommitCallback<Object> deleteTenant(TenantId tenantId);

    /**
     * If the tenant does not exists already it is created.
     * The given values are set in any case.
     */
    void createOrUpdateTenant(
        TenantId tenantId,
        String name,
        @Nullable String logoId,
        @Nullable String deeplKey);

    /**
     * Switches to the given tenant.
     * Only works if the given authContext has at least read permission
     * on the given tenantId.
     *
     * When switching to a tenant the authorization context stays the same.
     *
     * @param authContext The authorization context to check the permission from
     * @param tenantId The ID of the tenant you want to switch to
     * @return Whether the switch to the tenant worked
     */
    boolean switchToTenant(AuthorizationContext authContext, TenantId tenantId);
}
