/*
 * Holds one app placement for a role as Jackson reads it from JSON, ignoring unknown properties.
 * It carries the same four values as DBAdaAppConfigPlacement, with the app id under the JSON name
 * id.
 */
package de.braretix.onx.ada.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.permission.client.model.Role;

import javax.annotation.Nonnull;

/**
 * The default placement of an app for a role as the administration publishes it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdaAppPlacementDto {

    /**
     * With no equals or hashCode override, two instances with the same values are still different
     * elements of a set; compare their fields, or convert to DBAdaAppConfigPlacement, for value
     * equality.
     */
    private final AdaAppId _id;
    private final Role _role;
    private final AppPlacementType _type;
    private final TenantId _tenantId;

    @JsonCreator
    public AdaAppPlacementDto(@JsonProperty("id") final AdaAppId id, @JsonProperty("role") final Role role,
            @JsonProperty("type") final AppPlacementType type, @JsonProperty("tenantId") final TenantId tenantId) {
        _id = id;
        _role = role;
        _type = type;
        _tenantId = tenantId;
    }

    @Nonnull
    public AdaAppId getId() {
        return _id;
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
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", _id).add("role", _role).add("type", _type)
                .add("tenantId", _tenantId).toString();
    }
}
