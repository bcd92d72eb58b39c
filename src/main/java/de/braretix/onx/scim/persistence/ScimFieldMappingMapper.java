package de.braretix.onx.scim.persistence;

import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.scim.persistence.model.DbFieldMapping;

import java.time.Instant;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.annotations.Arg;
import org.apache.ibatis.annotations.ConstructorArgs;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * MyBatis mapper of the versioned SCIM field mappings (table scim_field_mapping: tenant_id,
 * version, mapping as JSON text, created_at, created_by); the current mapping of a tenant is its
 * highest version.
 */
@Mapper
@ParametersAreNonnullByDefault
public interface ScimFieldMappingMapper {

    /**
     * @return the highest version of the tenant's mappings, 0 if there is none
     */
    @Select("SELECT COALESCE(MAX(version), 0) FROM scim_field_mapping WHERE tenant_id = #{tenantId}")
    int latestVersion(@Param("tenantId") TenantId tenantId);

    @Insert("INSERT INTO scim_field_mapping (tenant_id, version, mapping, created_at, created_by)"
            + " VALUES (#{tenantId}, #{version},"
            + " #{mapping,typeHandler=de.braretix.onx.scim.persistence.FieldMappingTypeHandler}, CURRENT_TIMESTAMP, #{createdBy})")
    void insertFieldMapping(@Param("version") int version, @Param("tenantId") TenantId tenantId,
            @Param("mapping") SetMultimap<String, String> mapping, @Param("createdBy") PersonId createdBy);

    /**
     * @return the mapping of the highest version, null if the tenant has none
     */
    @CheckForNull
    @ConstructorArgs({
        // These arguments are matched by position to the DbFieldMapping constructor. Keep their
        // order in step with that constructor.
        @Arg(column = "tenant_id", javaType = TenantId.class),
        @Arg(column = "version", javaType = int.class),
        @Arg(column = "mapping", javaType = SetMultimap.class, typeHandler = FieldMappingTypeHandler.class),
        @Arg(column = "created_at", javaType = Instant.class),
        @Arg(column = "created_by", javaType = PersonId.class)})
    @Select("SELECT tenant_id, version, mapping, created_at, created_by FROM scim_field_mapping"
            + " WHERE tenant_id = #{tenantId} ORDER BY version DESC OFFSET 0 ROWS FETCH NEXT 1 ROWS ONLY")
    DbFieldMapping findCurrentByTenantId(@Param("tenantId") TenantId tenantId);

    /**
     * @return the mapping of the second highest version, null if the tenant has fewer than two
     */
    @CheckForNull
    @ConstructorArgs({
        // The argument list is the same as in findCurrentByTenantId; only the OFFSET differs.
        // OFFSET 1 skips the current version and returns the one before it.
        @Arg(column = "tenant_id", javaType = TenantId.class),
        @Arg(column = "version", javaType = int.class),
        @Arg(column = "mapping", javaType = SetMultimap.class, typeHandler = FieldMappingTypeHandler.class),
        @Arg(column = "created_at", javaType = Instant.class),
        @Arg(column = "created_by", javaType = PersonId.class)})
    @Select("SELECT tenant_id, version, mapping, created_at, created_by FROM scim_field_mapping"
            + " WHERE tenant_id = #{tenantId} ORDER BY version DESC OFFSET 1 ROWS FETCH NEXT 1 ROWS ONLY")
    DbFieldMapping findPreviousByTenantId(@Param("tenantId") TenantId tenantId);
}
