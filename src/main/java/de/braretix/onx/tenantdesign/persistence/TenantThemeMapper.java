/*
 * MyBatis mapper for the tenant_theme_attribute table, with one row per tenant and attribute. It
 * reads all attribute-value pairs of a tenant and writes one pair at a time, and TenantThemeDao
 * passes calls straight through to it. ON CONFLICT needs a unique constraint or index on tenant_id
 * and theme_attribute. Only the POSTGRES and ORACLE database ids produce a statement in the upsert
 * script.
 */
package de.braretix.onx.tenantdesign.persistence;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenantdesign.model.TenantThemeAttribute;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;

/**
 * MyBatis builds the implementation of this interface from the annotated statements.
 */
@Mapper
@ParametersAreNonnullByDefault
public interface TenantThemeMapper {

    @Select({"<script>",
            "SELECT tta.theme_attribute AS themeAttribute, tta.theme_value AS themeValue FROM tenant_theme_attribute tta ",
            "WHERE tta.tenant_id = #{tenantId}",
            "</script>"})
    @ResultType(TenantThemeAttribute.class)
    List<TenantThemeAttribute> getTenantThemeAttributes(@Param("tenantId") TenantId tenantId);

    /**
     * Upsert by tenant and attribute. _databaseId picks the statement: ON CONFLICT on Postgres, MERGE
     * on Oracle.
     */
    @Insert({"<script>", "<if test=\"_databaseId == 'POSTGRES'\">",
            "INSERT INTO tenant_theme_attribute (tenant_id, theme_attribute, theme_value) VALUES (#{tenantId}, #{themeAttribute}, #{themeValue}) ",
            "ON CONFLICT(tenant_id, theme_attribute) DO UPDATE SET theme_value = #{themeValue}",
            "</if>",
            "<if test=\"_databaseId == 'ORACLE'\">", "MERGE INTO tenant_theme_attribute dest ",
            "USING (SELECT #{tenantId} as tenant_id, #{themeAttribute} as theme_attribute from dual) src ",
            "ON (dest.tenant_id = src.tenant_id AND dest.theme_attribute = src.theme_attribute) ",
            "WHEN MATCHED THEN UPDATE SET dest.theme_value = #{themeValue} ",
            "WHEN NOT MATCHED THEN INSERT (tenant_id, theme_attribute, theme_value) VALUES (#{tenantId}, #{themeAttribute}, #{themeValue})",
            "</if>", "</script>"})
    void upsertTenantThemeAttribute(@Param("tenantId") TenantId tenantId, @Param("themeAttribute") String themeAttribute,
            @Param("themeValue") String themeValue);
}
