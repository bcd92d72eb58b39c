package de.braretix.onx.ada;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.ada.model.DBAdaAppConfigPlacement;
import de.braretix.onx.ada.model.DBAdaCoreAppConfig;
import de.braretix.onx.ada.model.DBAdaExternalAppConfig;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The app configurations of the tenants, as configured in the administration.
 */
@ParametersAreNonnullByDefault
public interface AdaAppConfigService {

    /**
     * The active core apps of the tenant, in home screen order.
     */
    @Nonnull
    ImmutableList<DBAdaCoreAppConfig> getCoreAppConfigs(TenantId tenantId);

    /**
     * The active external apps of the tenant, in home screen order.
     */
    @Nonnull
    ImmutableList<DBAdaExternalAppConfig> getExternalAppConfigs(TenantId tenantId);

    /**
     * The default placements of the apps of the tenant.
     */
    @Nonnull
    ImmutableSet<DBAdaAppConfigPlacement> getPlacements(TenantId tenantId);
}
