/*
 * MyBatis mapper that reads, upserts and deletes a tenant's Matomo and cookie banner settings,
 * keyed by tenant_id. The upsert takes the settings object under the name 's', and each #{s.…}
 * placeholder reads one of its properties. After a delete, the select finds no row for that tenant
 * and answers with null.
 */
package de.braretix.onx.tracking.persistence;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tracking.model.TrackingSettings;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;

/**
 * Table tracking_settings: one row per tenant.
 */
@Mapper
@ParametersAreNonnullByDefault
public interface TrackingSettingsMapper {

    @Select({"<script>",
            "SELECT ts.matomo_url AS matomoUrl, ts.matomo_site_id AS matomoSiteId, ts.matomo_auth_token AS matomoAuthToken, ",
            "ts.cookie_banner_enabled AS cookieBannerEnabled FROM tracking_settings ts WHERE ts.tenant_id = #{tenantId}",
            "</script>"})
    @ResultType(TrackingSettings.class)
    TrackingSettings getTrackingSettings(@Param("tenantId") TenantId tenantId);

    /**
     * Upsert by tenant. _databaseId picks the statement: ON CONFLICT on Postgres, MERGE on Oracle.
     */
    @Insert({"<script>", "<if test=\"_databaseId == 'POSTGRES'\">",
            "INSERT INTO tracking_settings (tenant_id, matomo_url, matomo_site_id, matomo_auth_token, cookie_banner_enabled) ",
            "VALUES (#{tenantId}, #{s.matomoUrl}, #{s.matomoSiteId}, #{s.matomoAuthToken}, #{s.cookieBannerEnabled}) ",
            "ON CONFLICT(tenant_id) DO UPDATE SET matomo_url = #{s.matomoUrl}, matomo_site_id = #{s.matomoSiteId}, ",
            "matomo_auth_token = #{s.matomoAuthToken}, cookie_banner_enabled = #{s.cookieBannerEnabled}",
            "</if>",
            "<if test=\"_databaseId == 'ORACLE'\">", "MERGE INTO tracking_settings dest ",
            "USING (SELECT #{tenantId} as tenant_id from dual) src ON (dest.tenant_id = src.tenant_id) ",
            "WHEN MATCHED THEN UPDATE SET dest.matomo_url = #{s.matomoUrl}, dest.matomo_site_id = #{s.matomoSiteId}, ",
            "dest.matomo_auth_token = #{s.matomoAuthToken}, dest.cookie_banner_enabled = #{s.cookieBannerEnabled} ",
            "WHEN NOT MATCHED THEN INSERT (tenant_id, matomo_url, matomo_site_id, matomo_auth_token, cookie_banner_enabled) ",
            "VALUES (#{tenantId}, #{s.matomoUrl}, #{s.matomoSiteId}, #{s.matomoAuthToken}, #{s.cookieBannerEnabled})",
            "</if>", "</script>"})
    void upsertTrackingSettings(@Param("tenantId") TenantId tenantId, @Param("s") TrackingSettings settings);

    /**
     * Removes the tenant's row, so a later read yields null; a tenant without a row is left
     * unchanged.
     */
    @Delete({"<script>", "DELETE FROM tracking_settings WHERE tenant_id = #{tenantId}", "</script>"})
    void deleteTrackingSettings(@Param("tenantId") TenantId tenantId);
}
