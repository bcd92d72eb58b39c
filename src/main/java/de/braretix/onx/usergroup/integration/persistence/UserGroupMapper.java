/*
 * MyBatis mapper holding the SQL for user groups and memberships. Both inserting statements are
 * upserts whose SQL is chosen by the configured database id, so repeating a write is harmless: a
 * group's name, tenant and flag are overwritten, and an existing membership is left as it is. Each
 * delete removes one exact row. The two selects read one group by id, or the members of several
 * groups.
 */
package de.braretix.onx.usergroup.integration.persistence;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Collection;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;

@Mapper
@ParametersAreNonnullByDefault
public interface UserGroupMapper {

    /**
     * PostgreSQL uses ON CONFLICT on id and Oracle uses a MERGE against a one-row select from
     * dual. Both update the existing row or insert a new one, so two calls with the same id leave
     * one row holding the latest values.
     */
    @Insert({"<script>", "<if test=\"_databaseId == 'POSTGRES'\">",
            "INSERT INTO user_group (id, name, tenant_id, is_all_tenant_users_group) VALUES (#{id}, #{name}, #{tenantId}, #{isAllTenantUsersGroup}) ",
            "ON CONFLICT(id) DO UPDATE SET tenant_id = #{tenantId}, name = #{name}, is_all_tenant_users_group = #{isAllTenantUsersGroup}",
            "</if>",
            "<if test=\"_databaseId == 'ORACLE'\">", "MERGE INTO user_group dest ",
            "USING (SELECT #{id} as id, #{name} as name, #{tenantId} as tenant_id, ",
            "#{isAllTenantUsersGroup} as is_all_tenant_users_group from dual) src ON (dest.id = src.id)WHEN MATCHED THEN UPDATE SET dest.tenant_id = #{tenantId}, dest.name = #{name}, dest.is_all_tenant_users_group = #{isAllTenantUsersGroup}",
            "WHEN NOT MATCHED THEN INSERT (id, name, tenant_id, is_all_tenant_users_group) VALUES(#{id}, #{name}, #{tenantId}, #{isAllTenantUsersGroup})",
            "</if>", "</script>"})
    void upsertUserGroup(@Param("id") UserGroupId groupId, @Param("name") String name,
            @Param("tenantId") TenantId tenantId, @Param("isAllTenantUsersGroup") boolean isAllTenantUsersGroup);

    /**
     * Keyed on the pair of group and person: an existing pair is skipped (DO NOTHING on
     * PostgreSQL, no WHEN MATCHED branch on Oracle), so adding a member twice still leaves one
     * row.
     */
    @Insert({"<script>", "<if test=\"_databaseId == 'POSTGRES'\">",
            "INSERT INTO user_group_member (user_group_id, person_id) VALUES (#{groupId}, #{personId}) ",
            "ON CONFLICT(user_group_id, person_id) DO NOTHING", "</if>",
            "<if test=\"_databaseId == 'ORACLE'\">", "MERGE INTO user_group_member dest ",
            "USING (SELECT #{groupId} as groupId, #{personId} as personId from dual) src ON (dest.user_group_id = src.groupId AND dest.person_id = src.personId)",
            "WHEN NOT MATCHED THEN INSERT (user_group_id, person_id) VALUES(#{groupId}, #{personId})", "</if>", "</script>"})
    void insertUserGroupMember(@Param("groupId") UserGroupId groupId, @Param("personId") PersonId personId);

    @Delete({"<script>", "DELETE FROM user_group WHERE id=#{id}", "</script>"})
    void deleteUserGroup(@Param("id") UserGroupId groupId);

    @Delete({"<script>", "DELETE FROM user_group_member WHERE user_group_id=#{groupId} AND person_id=#{personId}",
            "</script>"})
    void deleteUserGroupMember(@Param("groupId") UserGroupId groupId, @Param("personId") PersonId personId);

    /**
     * The single unannotated parameter may be named freely in the SQL, which MyBatis allows for a
     * lone argument.
     */
    @Select({"<script>",
            "SELECT ug.id, ug.name, ug.tenant_id, ug.is_all_tenant_users_group FROM user_group ug WHERE ug.id = #{userGroupId}",
            "</script>"})
    @ResultType(UserGroup.class)
    UserGroup getUserGroupById(UserGroupId userGroupId);

    /**
     * The foreach emits one placeholder per id, so ids A and B give IN (?, ?). A person in both
     * groups appears once in the returned Set.
     */
    @Select({"<script>", "SELECT ugm.person_id FROM user_group_member ugm ",
            "WHERE ugm.user_group_id IN (<foreach collection='userGroupIds' item='i' separator=','>#{i}</foreach>)",
            "</script>"})
    @ResultType(PersonId.class)
    Set<PersonId> getUserGroupMembers(@Param("userGroupIds") Collection<UserGroupId> userGroupIds);
}
