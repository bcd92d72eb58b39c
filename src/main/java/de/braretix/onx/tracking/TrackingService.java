package de.braretix.onx.tracking;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tracking.model.TrackingSettings;
import de.braretix.onx.tracking.persistence.TrackingSettingsMapper;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

/**
 * The web analytics settings of the tenants; they come from the tenant records of the admin
 * service.
 */
@Service
@ParametersAreNonnullByDefault
public class TrackingService {

    private final TrackingSettingsMapper _trackingSettingsMapper;

    public TrackingService(final TrackingSettingsMapper trackingSettingsMapper) {
        _trackingSettingsMapper = trackingSettingsMapper;
    }

    /**
     * @return the settings of the tenant of the context; {@link TrackingSettings#NONE} without tenant
     *         or stored settings
     */
    @Nonnull
    public TrackingSettings getTrackingSettings(final AuthorizationContext authorizationContext) {
        // A context without a tenant gets NONE rather than an exception.
        final Optional<TenantId> tenantId = authorizationContext.getOptionalTenantId();
        if (!tenantId.isPresent()) {
            return TrackingSettings.NONE;
        }
        final TrackingSettings settings = _trackingSettingsMapper.getTrackingSettings(tenantId.get());
        // A tenant without stored settings also gets NONE, so callers never receive null.
        return settings != null ? settings : TrackingSettings.NONE;
    }

    /**
     * Without authorization check.
     *
     * @param trackingSettings the new settings, null to remove the stored ones
     */
    public void setTrackingSettingsUnauthorized(final TenantId tenantId, @Nullable final TrackingSettings trackingSettings) {
        // Null deletes the row. Passing NONE would instead store a row with null fields and the
        // cookie banner off.
        if (trackingSettings == null) {
            _trackingSettingsMapper.deleteTrackingSettings(tenantId);
        } else {
            _trackingSettingsMapper.upsertTrackingSettings(tenantId, trackingSettings);
        }
    }
}
