/*
 * Immutable pairing of a tenant with the code people register under. Both values are checked for
 * null when it is built. toString shows only the tenant and leaves the code out.
 */
package de.braretix.onx.tenantinvitation.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * The code with which persons may register for a tenant.
 */
public final class TenantInvitation {

    private final TenantId _tenantId;
    private final String _invitationCode;

    public TenantInvitation(@Nonnull final TenantId tenantId, @Nonnull final String invitationCode) {
        // requireNonNull throws a NullPointerException here, so the getters can never hand out
        // null.
        _tenantId = Objects.requireNonNull(tenantId);
        _invitationCode = Objects.requireNonNull(invitationCode);
    }

    @Nonnull
    public TenantId getTenantId() {
        return _tenantId;
    }

    @Nonnull
    public String getInvitationCode() {
        return _invitationCode;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("tenantId", _tenantId).toString();
    }
}
