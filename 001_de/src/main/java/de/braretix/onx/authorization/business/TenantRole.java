package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The role of all members of one tenant.
 */
public final class TenantRole implements Role, PermissionRole {

    private final TenantId _tenantId;

    private TenantRole(@Nonnull final TenantId tenantId) {
        _tenantId = Objects.requireNonNull(tenantId);
    }

    @Nonnull
    public static TenantRole of(@Nonnull final TenantId tenantId) {
        return new TenantRole(tenantId);
    }

    @Nonnull
    public TenantId getTenantId() {
        return _tenantId;
    }

    @Override
    public String getName() {
        return asPermissionRole().asString();
    }

    @Override
    public NameAndParam getNameAndParam() {
        return new NameAndParam(getName(), null);
    }

    @Override
    public TenantRole create(@Nullable final String param) {
        return this;
    }

    @Nonnull
    @Override
    public de.braretix.permission.client.model.Role asPermissionRole() {
        return de.braretix.permission.client.model.Role.tenantRole(_tenantId.getId());
    }

    @Override
    public boolean equals(final Object obj) {
        return this == obj || obj instanceof TenantRole && _tenantId.equals(((TenantRole) obj)._tenantId);
    }

    @Override
    public int hashCode() {
        return _tenantId.hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }
}
