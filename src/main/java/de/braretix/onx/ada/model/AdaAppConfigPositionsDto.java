/*
 * Carries a tenant id and a list of app positions as Jackson reads them, ignoring JSON properties
 * it doesn't know. Each nested Position pairs an AdaAppId with an int position, and the list
 * getter never returns null.
 */
package de.braretix.onx.ada.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.TenantId;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The home screen order of the apps of a tenant.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdaAppConfigPositionsDto {

    /**
     * The position of one app.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Position {

        private final AdaAppId _id;
        /**
         * Taken as given: neither the range nor the uniqueness of positions is checked, and the
         * list order need not match them.
         */
        private final int _position;

        @JsonCreator
        public Position(@JsonProperty("id") final AdaAppId id, @JsonProperty("position") final int position) {
            _id = id;
            _position = position;
        }

        @Nonnull
        public AdaAppId getId() {
            return _id;
        }

        public int getPosition() {
            return _position;
        }
    }

    private final TenantId _tenantId;
    private final ImmutableList<Position> _positions;

    @JsonCreator
    public AdaAppConfigPositionsDto(@JsonProperty("tenantId") final TenantId tenantId,
            @JsonProperty("positions") @Nullable final List<Position> positions) {
        _tenantId = tenantId;
        // A missing list becomes empty. Otherwise it is copied into an ImmutableList in the given
        // order, and a null element makes Guava throw.
        _positions = positions == null ? ImmutableList.of() : ImmutableList.copyOf(positions);
    }

    @Nonnull
    public TenantId getTenantId() {
        return _tenantId;
    }

    @Nonnull
    public ImmutableList<Position> getPositions() {
        return _positions;
    }
}
