/*
 * Wraps the MyBatis mapper in a Spring repository that reads core and external app configs, their
 * home-screen positions and their role placements per tenant, and writes them back. Reads are
 * copied into Guava immutable collections. Writes pass DTO fields straight through to the mapper's
 * upsert and insert statements. Deleting an app first clears its placement and position rows, then
 * removes the config row itself.
 */
package de.braretix.onx.ada.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.ada.model.AdaAppConfigPositionsDto;
import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.ada.model.AdaAppPlacementDto;
import de.braretix.onx.ada.model.AdaCoreAppConfigDto;
import de.braretix.onx.ada.model.AdaExternalAppConfigDto;
import de.braretix.onx.ada.model.DBAdaAppConfigPlacement;
import de.braretix.onx.ada.model.DBAdaCoreAppConfig;
import de.braretix.onx.ada.model.DBAdaExternalAppConfig;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Repository;

@Repository
@ParametersAreNonnullByDefault
public class AdaAppConfigDAO {
    private final AdaAppConfigMapper _mapper;

    public AdaAppConfigDAO(AdaAppConfigMapper mapper) {
        _mapper = mapper;
    }

    @Nonnull
    public ImmutableList<DBAdaCoreAppConfig> getAdaCoreAppConfigs(TenantId tenantId) {
        // ImmutableList.copyOf keeps the mapper's ascending position order and throws a
        // NullPointerException on any null element.
        return ImmutableList.copyOf(_mapper.getAdaCoreAppConfigs(tenantId));
    }

    public boolean appExists(AdaAppId id) {
        // The mapper yields null when no row matches the id; comparing against Boolean.TRUE turns
        // that into false instead of failing on unboxing.
        return Boolean.TRUE.equals(_mapper.appExists(id));
    }

    @Nonnull
    public ImmutableList<DBAdaExternalAppConfig> getAdaExternalAppConfigs(TenantId tenantId) {
        return ImmutableList.copyOf(_mapper.getAdaExternalAppConfigs(tenantId));
    }

    /**
     * getIcon() must be non-null here, since its document id and default URL are read without a
     * check; the document id itself may be null.
     */
    public void upsertCoreAppConfig(AdaCoreAppConfigDto appConfig) {
        _mapper.upsertCoreAppConfig(
                appConfig.getId(),
                appConfig.getTenantId(),
                appConfig.getApp(),
                appConfig.getColor(),
                appConfig.getHomeScreenAppColor(),
                appConfig.isActive(),
                appConfig.getIcon().getDocumentId(),
                appConfig.getIcon().getDefaultUrl(),
                appConfig.getName());
    }

    /**
     * The DTO's color is passed as the mapper's homeScreenAppColor, because the external insert
     * lists no separate app_color column.
     */
    public void upsertExternalAppConfig(AdaExternalAppConfigDto appConfig) {
        _mapper.upsertExternalAppConfig(
                appConfig.getId(),
                appConfig.getTenantId(),
                appConfig.getName(),
                appConfig.getUrl(),
                appConfig.getColor(),
                appConfig.getOpenUrlIn(),
                appConfig.isActive(),
                appConfig.getIcon().getDocumentId(),
                appConfig.getIcon().getDefaultUrl(),
                appConfig.getClients());
    }

    /**
     * Issues one insert per position, each tagged with the DTO's tenant id. Nothing is deleted
     * first, so the tenant's earlier rows stay unless deleteAllPositionsByTenant ran before.
     */
    public void saveAppConfigsPositions(AdaAppConfigPositionsDto adaAppConfigPositions) {
        adaAppConfigPositions
                .getPositions()
                .forEach(pos ->
                        _mapper.saveAppConfigPosition(pos.getId(), pos.getPosition(), adaAppConfigPositions.getTenantId()));
    }

    public void deleteAllPositionsByTenant(TenantId tenantId) {
        _mapper.deleteAllAppConfigPositionsByTenant(tenantId);
    }

    /**
     * Placement and position rows keyed by the app id go first, so none is left referring to a
     * removed app; deleteCoreAppConfig follows the same order.
     */
    public void deleteExternalAppConfig(AdaAppId externalAppId) {
        _mapper.deleteAllAppConfigPlacementsByAppId(externalAppId);
        _mapper.deleteAppConfigPosition(externalAppId);
        _mapper.deleteExternalAppConfig(externalAppId);
    }

    public void deleteCoreAppConfig(AdaAppId coreAppId) {
        _mapper.deleteAllAppConfigPlacementsByAppId(coreAppId);
        _mapper.deleteAppConfigPosition(coreAppId);
        _mapper.deleteCoreAppConfig(coreAppId);
    }

    public void saveAppConfigDefaultPlacement(AdaAppPlacementDto placement) {
        _mapper.saveAppConfigPlacement(placement.getId(), placement.getRole(), placement.getType(), placement.getTenantId());
    }

    public void deleteAllPlacementsByAppId(AdaAppId appId) {
        _mapper.deleteAllAppConfigPlacementsByAppId(appId);
    }

    /**
     * Copying into an ImmutableSet drops any placement equal to one already collected.
     */
    public ImmutableSet<DBAdaAppConfigPlacement> getPlacements(TenantId tenantId) {
        return ImmutableSet.copyOf(_mapper.getAppConfigPlacementsForTenant(tenantId));
    }
}
