/*
 * Declares the MyBatis SQL behind the app config repository as annotated statements over
 * core_app_config, external_app_config, app_home_screen_position and app_placement. The reads join
 * each config to its position row and return only active apps in position order. The upserts pick
 * PostgreSQL or Oracle syntax from the configured database id. An external app's clients set
 * passes through AdaExternalAppSettingsClientTypeHandler in both directions. Position and
 * placement rows are plain inserts and deletes keyed by app id or tenant.
 */
package de.braretix.onx.ada.integration.persistence;

import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.ada.model.AdaExternalAppConfigClient;
import de.braretix.onx.ada.model.AppPlacementType;
import de.braretix.onx.ada.model.DBAdaAppConfigPlacement;
import de.braretix.onx.ada.model.DBAdaCoreAppConfig;
import de.braretix.onx.ada.model.DBAdaExternalAppConfig;
import de.braretix.onx.ada.model.OpenUrlIn;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.permission.client.model.Role;

import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.annotations.Arg;
import org.apache.ibatis.annotations.ConstructorArgs;
import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;

@Mapper
@ParametersAreNonnullByDefault
public interface AdaAppConfigMapper {
    /**
     * The inner join leaves out any active core app that has no position row. active is matched
     * against the literal 't', and rows come back by ascending position.
     */
    @Select("<script>\n"
            + "SELECT a.id, a.tenant_id, a.app_color, a.home_screen_app_color, a.active, pos.position, a.app, a.icon_id, a.icon_default_url, a.name \n"
            + "FROM core_app_config a JOIN app_home_screen_position pos ON a.id = pos.app_id WHERE a.tenant_id=#{tenantId} AND a.active = 't' ORDER BY pos.position ASC\n"
            + "</script>")
    @ResultType(DBAdaCoreAppConfig.class)
    List<DBAdaCoreAppConfig> getAdaCoreAppConfigs(TenantId tenantId);

    /**
     * Looks the id up across both config tables at once. No match gives no row and so a null
     * result, which the caller maps to false.
     */
    @CheckForNull
    @Select("<script>SELECT 1 FROM (SELECT id FROM core_app_config cac UNION ALL SELECT id FROM external_app_config eac) apps WHERE id=#{appId}</script>")
    Boolean appExists(AdaAppId appId);

    /**
     * Rows are built through a DBAdaExternalAppConfig constructor with the Args taken in declared
     * order, so this list must match that constructor's parameter order and types. position comes
     * from the joined position table.
     */
    @ConstructorArgs(
            {
                // Marking id as the identifier lets MyBatis tell result rows apart by app id.
                @Arg(javaType = AdaAppId.class, column = "id", id = true),
                @Arg(javaType = TenantId.class, column = "tenant_id"),
                @Arg(javaType = String.class, column = "name"),
                @Arg(javaType = String.class, column = "url"),
                @Arg(javaType = String.class, column = "home_screen_app_color"),
                @Arg(javaType = int.class, column = "position"),
                @Arg(javaType = OpenUrlIn.class, column = "open_url_in"),
                @Arg(javaType = boolean.class, column = "active"),
                @Arg(javaType = DriveDocumentId.class, column = "icon_id"),
                @Arg(javaType = String.class, column = "icon_default_url"),
                @Arg(javaType = Set.class, column = "clients", typeHandler = AdaExternalAppSettingsClientTypeHandler.class)
            })
    @Select("<script>SELECT * FROM external_app_config a JOIN app_home_screen_position pos ON a.id = pos.app_id WHERE a.tenant_id=#{tenantId} AND a.active = 't' ORDER BY pos.position ASC</script>")
    @ResultType(DBAdaExternalAppConfig.class)
    List<DBAdaExternalAppConfig> getAdaExternalAppConfigs(TenantId tenantId);

    /**
     * The _databaseId from MyBatis's database id provider selects the branch: PostgreSQL gets
     * INSERT with ON CONFLICT(id) DO UPDATE, and Oracle gets a MERGE from a one-row dual source
     * matched on id. Only the ids POSTGRES and ORACLE yield a statement. Both branches overwrite
     * every column, tenant_id included, when the id already exists.
     */
    @Insert("<script><if test=\"_databaseId == 'POSTGRES'\">"
            + "INSERT INTO core_app_config (id, tenant_id, app, app_color, active, icon_id, icon_default_url, name, home_screen_app_color)"
            + " VALUES (#{id}, #{tenantId}, #{app}, #{appColor}, #{active}, #{icon}, #{iconDefaultUrl}, #{name}, #{homeScreenAppColor}) "
            + "ON CONFLICT(id) "
            + "DO UPDATE SET "
            + "tenant_id = #{tenantId}, "
            + "app = #{app}, "
            + "app_color = #{appColor}, "
            + "active = #{active}, "
            + "icon_id = #{icon}, "
            + "icon_default_url = #{iconDefaultUrl}, "
            + "name = #{name}, "
            + "home_screen_app_color = #{homeScreenAppColor}"
            + "</if>"
            + "<if test=\"_databaseId == 'ORACLE'\">"
            + "MERGE INTO core_app_config dest "
            + "USING (SELECT #{id} as id, #{tenantId} as tenant_id, #{app} as app, #{appColor} as app_color, "
            + "#{active} as active, #{icon} as icon, #{iconDefaultUrl} as icon_default_url, #{name} as name, "
            + "#{homeScreenAppColor} as home_screen_app_color from dual) src ON (dest.id = src.id)"
            + "WHEN MATCHED THEN UPDATE SET "
            + "dest.tenant_id = #{tenantId}, "
            + "dest.app = #{app}, "
            + "dest.app_color = #{appColor}, "
            + "dest.active = #{active}, "
            + "dest.icon_id = #{icon},"
            + "dest.icon_default_url = #{iconDefaultUrl},"
            + "dest.name = #{name},"
            + "dest.home_screen_app_color = #{homeScreenAppColor} "
            + "WHEN NOT MATCHED THEN INSERT (id, tenant_id, app, app_color, active, icon_id, icon_default_url, name, home_screen_app_color)"
            + " VALUES(#{id}, #{tenantId}, #{app}, #{appColor}, #{active}, #{icon}, #{iconDefaultUrl}, #{name}, #{homeScreenAppColor})"
            + "</if>"
            + "</script>")
    void upsertCoreAppConfig(
            @Param("id") AdaAppId id,
            @Param("tenantId") TenantId tenantId,
            @Param("app") CoreApp app,
            @Param("appColor") String appColor,
            @Param("homeScreenAppColor") String homeScreenAppColor,
            @Param("active") boolean active,
            @Param("icon") @Nullable DriveDocumentId icon,
            @Param("iconDefaultUrl") String iconDefaultUrl,
            @Param("name") String name);

    /**
     * Uses the same database-id split as the core upsert, for external_app_config. clients is
     * written through the type handler as a VARCHAR. The explicit jdbcType lets MyBatis bind the
     * value even when it is null.
     */
    @Insert("<script><if test=\"_databaseId == 'POSTGRES'\">"
            + "INSERT INTO external_app_config (id, tenant_id, name, url, home_screen_app_color, open_url_in, active, icon_id, icon_default_url, clients)"
            + " VALUES (#{id}, #{tenantId}, #{name}, #{url}, #{homeScreenAppColor}, #{openUrlIn}, #{active}, #{icon}, #{iconDefaultUrl}, "
            + "#{clients, typeHandler=de.braretix.onx.ada.integration.persistence.AdaExternalAppSettingsClientTypeHandler, "
            + "jdbcType=VARCHAR} ) "
            + "ON CONFLICT(id) "
            + "DO UPDATE SET tenant_id = #{tenantId}, name = #{name}, url = #{url}, home_screen_app_color = #{homeScreenAppColor}, open_url_in = #{openUrlIn}, active = #{active}, icon_id = #{icon}, icon_default_url = #{iconDefaultUrl}, "
            + "clients = #{clients, typeHandler=de.braretix.onx.ada.integration.persistence.AdaExternalAppSettingsClientTypeHandler, "
            + "jdbcType=VARCHAR}"
            + "</if>"
            + "<if test=\"_databaseId == 'ORACLE'\">"
            + "MERGE INTO external_app_config dest "
            + "USING (SELECT #{id} as id, #{tenantId} as tenant_id, #{name} as name, #{url} as url, #{homeScreenAppColor} as home_screen_app_color, "
            + "#{openUrlIn} as open_url_in, #{active} as active, #{icon} as icon_id, #{iconDefaultUrl} as icon_default_url,"
            + "#{clients, typeHandler=de.braretix.onx.ada.integration.persistence.AdaExternalAppSettingsClientTypeHandler, "
            + "jdbcType=VARCHAR} as clients from dual)"
            + " src ON (dest.id = src.id) WHEN MATCHED THEN UPDATE SET "
            + "dest.tenant_id = #{tenantId}, "
            + "dest.name = #{name}, "
            + "dest.url = #{url}, "
            + "dest.home_screen_app_color = #{homeScreenAppColor}, "
            + "dest.open_url_in = #{openUrlIn}, "
            + "dest.active = #{active}, "
            + "dest.icon_id = #{icon}, "
            + "dest.icon_default_url = #{iconDefaultUrl}, "
            + "dest.clients = #{clients, typeHandler=de.braretix.onx.ada.integration.persistence.AdaExternalAppSettingsClientTypeHandler, "
            + "jdbcType=VARCHAR} "
            + "WHEN NOT MATCHED THEN INSERT (id, tenant_id, name, url, home_screen_app_color, open_url_in, active, icon_id, icon_default_url, clients)"
            + " VALUES (#{id}, #{tenantId}, #{name}, #{url}, #{homeScreenAppColor}, #{openUrlIn}, #{active}, #{icon}, #{iconDefaultUrl}, "
            + "#{clients, typeHandler=de.braretix.onx.ada.integration.persistence.AdaExternalAppSettingsClientTypeHandler, "
            + "jdbcType=VARCHAR})"
            + "</if>"
            + "</script>")
    void upsertExternalAppConfig(
            @Param("id") AdaAppId id,
            @Param("tenantId") TenantId tenantId,
            @Param("name") String name,
            @Param("url") String url,
            @Param("homeScreenAppColor") String homeScreenAppColor,
            @Param("openUrlIn") OpenUrlIn openUrlIn,
            @Param("active") boolean active,
            @Param("icon") @Nullable DriveDocumentId icon,
            @Param("iconDefaultUrl") String iconDefaultUrl,
            @Param("clients") Set<AdaExternalAppConfigClient> clients);

    @Delete("<script>DELETE FROM external_app_config WHERE id=#{id}</script>")
    void deleteExternalAppConfig(@Param("id") AdaAppId id);

    @Delete("<script>DELETE FROM core_app_config WHERE id=#{id}</script>")
    void deleteCoreAppConfig(@Param("id") AdaAppId id);

    /**
     * Removes one app's position row; the DAO calls this before deleting that app's config.
     */
    @Delete("<script>DELETE FROM app_home_screen_position WHERE app_id=#{id}</script>")
    void deleteAppConfigPosition(@Param("id") AdaAppId id);

    /**
     * Clears all of a tenant's positions in one statement. saveAppConfigPosition only inserts, so
     * this is the way to drop a tenant's old rows before saving the order again.
     */
    @Delete("<script>DELETE FROM app_home_screen_position WHERE tenant_id=#{tenantId}</script>")
    void deleteAllAppConfigPositionsByTenant(@Param("tenantId") TenantId tenantId);

    @Insert("<script>INSERT INTO app_home_screen_position (app_id, position, tenant_id) "
            + "VALUES (#{id}, #{position}, #{tenantId})</script>")
    void saveAppConfigPosition(
            @Param("id") AdaAppId id, @Param("position") int position, @Param("tenantId") TenantId tenantId);

    /**
     * Deletes every placement of the app, whatever its tenant, role or type.
     */
    @Delete("<script>DELETE FROM app_placement WHERE app_id=#{appId}</script>")
    void deleteAllAppConfigPlacementsByAppId(@Param("appId") AdaAppId appId);

    /**
     * Inserts one placement row per call; the DAO uses it for an app's default placement.
     */
    @Insert("<script>INSERT INTO app_placement (app_id, role, type, tenant_id) "
            + "VALUES (#{id}, #{role}, #{type}, #{tenantId})</script>")
    void saveAppConfigPlacement(
            @Param("id") AdaAppId id,
            @Param("role") Role role,
            @Param("type") AppPlacementType type,
            @Param("tenantId") TenantId tenantId);

    /**
     * The result is a Set, so rows that are equal under DBAdaAppConfigPlacement's equals collapse
     * into one.
     */
    @ResultType(DBAdaAppConfigPlacement.class)
    @Select("<script>SELECT a.app_id, a.role, a.type, a.tenant_id FROM app_placement a WHERE a.tenant_id=#{tenantId}</script>")
    Set<DBAdaAppConfigPlacement> getAppConfigPlacementsForTenant(@Param("tenantId") TenantId tenantId);
}
