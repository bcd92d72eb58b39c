/*
 * Reads, writes and removes invitation codes in the tenant_invitation table through annotated
 * MyBatis statements. The lookup goes by code and answers with the tenant. The upsert and the
 * delete go by tenant, and because the upsert overwrites the code of an existing tenant row, a
 * tenant ends up with one current code instead of gaining a second row.
 */
package de.braretix.onx.tenantinvitation.persistence;

import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * MyBatis mapper of the tenant_invitation table (one code per tenant, codes unique). Upserts branch
 * on _databaseId (ORACLE or POSTGRES).
 */
@Mapper
@ParametersAreNonnullByDefault
public interface TenantInvitationMapper {

    /**
     * @return the tenant of the code, null for an unknown code
     */
    @CheckForNull
    @Select("SELECT tenant_id FROM tenant_invitation WHERE invitation_code = #{invitationCode}")
    TenantId getTenantIdByInvitationCode(@Param("invitationCode") String invitationCode);

    /**
     * Inserts the row, or replaces the code of the existing row, in one statement. MyBatis renders
     * only the branch whose test matches the configured database id. On Postgres, ON
     * CONFLICT(tenant_id) needs a unique constraint or index on tenant_id.
     */
    @Insert("<script>"
        + "<if test=\"_databaseId == 'ORACLE'\">"
        + "MERGE INTO tenant_invitation USING dual ON (tenant_id = #{tenantId})"
        + " WHEN MATCHED THEN UPDATE SET invitation_code = #{invitationCode}"
        + " WHEN NOT MATCHED THEN INSERT (tenant_id, invitation_code) VALUES (#{tenantId}, #{invitationCode})</if>"
        + "<if test=\"_databaseId == 'POSTGRES'\">"
        + "INSERT INTO tenant_invitation(tenant_id, invitation_code) VALUES (#{tenantId}, #{invitationCode})"
        + " ON CONFLICT(tenant_id) DO UPDATE SET invitation_code = #{invitationCode}</if>"
        + "</script>")
    void upsertInvitationCode(@Param("tenantId") TenantId tenantId, @Param("invitationCode") String invitationCode);

    /**
     * Deleting for a tenant without a row matches nothing and raises no error.
     */
    @Delete("DELETE FROM tenant_invitation WHERE tenant_id = #{tenantId}")
    void deleteInvitationCode(@Param("tenantId") TenantId tenantId);
}
