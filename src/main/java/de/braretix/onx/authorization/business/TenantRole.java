/*
 * Stands for one tenant. It is made only through of, ignores any parameter and maps to the
 * permission service's tenant role.
 */
package de.braretix.onx.authorization.business;

import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The role of all members of one tenant.
 */
public final class TenantRole extends AbstractTargetRole<TenantId> {

    /**
     * Private; instances come from of.
     */
    private TenantRole(@Nonnull final TenantId tenantId) {
        super(tenantId);
    }

    @Nonnull
    public static TenantRole of(@Nonnull final TenantId tenantId) {
        // Builds a new role on each call, so compare roles with equals and not by identity.
        return new TenantRole(tenantId);
    }

    @Nonnull
    public TenantId getTenantId() {
        return getTargetId();
    }

    @Override
    public TenantRole create(@Nullable final String param) {
        // Tenant roles take no parameter, so the role itself is returned.
        return this;
    }

    @Nonnull
    @Override
    public de.braretix.permission.client.model.Role asPermissionRole() {
        // Built from the tenant id's getId value.
        return de.braretix.permission.client.model.Role.tenantRole(getTenantId().getId());
    }
}
