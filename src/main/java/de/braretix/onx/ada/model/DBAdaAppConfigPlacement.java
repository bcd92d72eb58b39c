/*
 * Holds one stored default placement of an app for a role in a tenant. It has value equality over
 * all four fields, so sets such as the one returned by AdaAppConfigService.getPlacements count
 * equal placements once.
 */
package de.braretix.onx.ada.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.permission.client.model.Role;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * The default placement of an app for the users of a role, as stored.
 */
public class DBAdaAppConfigPlacement {

    private final AdaAppId _appId;
    private final Role _role;
    private final AppPlacementType _type;
    private final TenantId _tenantId;

    public DBAdaAppConfigPlacement(final AdaAppId appId, final Role role, final AppPlacementType type,
            final TenantId tenantId) {
        _appId = appId;
        _role = role;
        _type = type;
        _tenantId = tenantId;
    }

    @Nonnull
    public AdaAppId getAppId() {
        return _appId;
    }

    @Nonnull
    public Role getRole() {
        return _role;
    }

    @Nonnull
    public AppPlacementType getType() {
        return _type;
    }

    @Nonnull
    public TenantId getTenantId() {
        return _tenantId;
    }

    @Override
    public boolean equals(final Object obj) {
        // A null argument fails instanceof and gives false.
        if (!(obj instanceof DBAdaAppConfigPlacement)) {
            return false;
        }
        final DBAdaAppConfigPlacement other = (DBAdaAppConfigPlacement) obj;
        // The enum type is compared by identity, and the other three fields use their own equals,
        // so none of them may be null here.
        return _appId.equals(other._appId) && _role.equals(other._role) && _type == other._type
                && _tenantId.equals(other._tenantId);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects always get equal
        // hashes.
        return Objects.hash(_appId, _role, _type, _tenantId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("appId", _appId).add("role", _role).add("type", _type)
                .add("tenantId", _tenantId).toString();
    }
}
