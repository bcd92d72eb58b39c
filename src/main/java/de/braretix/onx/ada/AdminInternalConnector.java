package de.braretix.onx.ada;

import de.braretix.onx.common.shared.model.TenantManagerId;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Client of the internal API of the administration service.
 */
@ParametersAreNonnullByDefault
public interface AdminInternalConnector {

    /**
     * The managers (persons and user groups) of the tenant, empty if the administration cannot be
     * asked.
     */
    @Nonnull
    Optional<Set<TenantManagerId>> getTenantManagers(TenantId tenantId);

    /**
     * Asks the administration to publish all app configurations again.
     */
    void republishAllAppConfigs();

    /**
     * Asks the administration to publish all identity provider configurations again.
     */
    void republishAllIdpConfigs();

    /**
     * Asks the administration to publish all tenants again.
     */
    void republishAllTenants();

    /**
     * True if the administration answers.
     */
    boolean isAvailable();

    /**
     * True if the administration runs the same version as this application (build numbers are
     * ignored).
     */
    boolean hasSameJucoVersion();
}
