/*
 * Answers the AdaAppConfigService queries by handing each tenant id straight to AdaAppConfigDAO
 * and returning its result unchanged. The DAO arrives through Spring constructor injection and is
 * the only state. Nothing is cached or filtered here, so ordering and the active-only selection
 * described on the interface rest wholly on the DAO queries.
 */
package de.braretix.onx.ada.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.ada.AdaAppConfigService;
import de.braretix.onx.ada.integration.persistence.AdaAppConfigDAO;
import de.braretix.onx.ada.model.DBAdaAppConfigPlacement;
import de.braretix.onx.ada.model.DBAdaCoreAppConfig;
import de.braretix.onx.ada.model.DBAdaExternalAppConfig;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads the app configurations from the database.
 */
@Service
@ParametersAreNonnullByDefault
public class AdaAppConfigServiceImpl implements AdaAppConfigService {

    private final AdaAppConfigDAO _dao;

    @Autowired
    public AdaAppConfigServiceImpl(final AdaAppConfigDAO dao) {
        _dao = dao;
    }

    @Override
    public ImmutableList<DBAdaCoreAppConfig> getCoreAppConfigs(final TenantId tenantId) {
        return _dao.getAdaCoreAppConfigs(tenantId);
    }

    @Override
    public ImmutableList<DBAdaExternalAppConfig> getExternalAppConfigs(final TenantId tenantId) {
        return _dao.getAdaExternalAppConfigs(tenantId);
    }

    @Override
    public ImmutableSet<DBAdaAppConfigPlacement> getPlacements(final TenantId tenantId) {
        // In the returned set, equal placements count once, since DBAdaAppConfigPlacement compares
        // all four of its fields.
        return _dao.getPlacements(tenantId);
    }
}
