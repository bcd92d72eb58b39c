package de.braretix.onx.tenant.integration.persistence;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Persistence of the tenants.
 */
public interface TenantDAO {

    /**
     * Empty when no tenant has the id.
     */
    @Nonnull
    Optional<Tenant> get(@Nonnull TenantId tenantId);

    /**
     * Only ids; each tenant is loaded with get.
     */
    @Nonnull
    List<TenantId> getAllTenants();

    /**
     * Inserts the tenant or overwrites name, logo and DeepL key of the existing one.
     */
    void upsert(@Nonnull TenantId tenantId, @Nullable String name, @Nullable String logoId, @Nullable String deeplKey);

    void delete(@Nonnull TenantId tenantId);
}
