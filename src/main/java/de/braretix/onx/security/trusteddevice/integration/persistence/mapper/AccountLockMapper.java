/*
 * MyBatis mapper for the account_lock table, whose lock end times are keyed by person_id, with
 * read, upsert and delete statements.
 */
package de.braretix.onx.security.trusteddevice.integration.persistence.mapper;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.trusteddevice.integration.persistence.model.DBAccountLock;

import java.time.LocalDateTime;

import javax.annotation.CheckForNull;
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
public interface AccountLockMapper {

  /**
   * Builds each DBAccountLock through its constructor from the person_id and locked_until columns,
   * in that order; no matching row yields null.
   */
  @ConstructorArgs({
    @Arg(javaType = PersonId.class, column = "person_id"),
    @Arg(javaType = LocalDateTime.class, column = "locked_until")})
  @Select("SELECT * FROM account_lock WHERE person_id = #{personId}")
  @ResultType(DBAccountLock.class)
  @CheckForNull
  DBAccountLock getAccountLockByPerson(@Param("personId") PersonId personId);

  /**
   * The dynamic script picks the statement by _databaseId: on Oracle it merges against dual on
   * person_id, and on PostgreSQL it inserts and, on a person_id conflict, updates locked_until, so
   * an existing lock is overwritten rather than duplicated. The PostgreSQL form needs a unique
   * constraint or index on person_id.
   */
  @Insert("<script>"
    + "<if test=\"_databaseId == 'ORACLE'\">"
    + "MERGE INTO account_lock USING dual ON (person_id = #{personId})"
    + "WHEN MATCHED THEN UPDATE SET locked_until = #{lockedUntil}"
    + "WHEN NOT MATCHED THEN INSERT (person_id, locked_until) VALUES (#{personId}, #{lockedUntil})</if>"
    + "<if test=\"_databaseId == 'POSTGRES'\">"
    + "INSERT INTO account_lock(person_id, locked_until) VALUES (#{personId}, #{lockedUntil})"
    + " ON CONFLICT(person_id)"
    + " DO UPDATE SET locked_until = #{lockedUntil} WHERE account_lock.person_id = #{personId}</if>"
    + "</script>")
  void upsertAccountLockForPerson(@Param("personId") PersonId personId,
      @Param("lockedUntil") LocalDateTime lockedUntil);

  /**
   * Removes the person's lock row; when none exists, no rows are affected.
   */
  @Delete("DELETE FROM account_lock WHERE person_id = #{personId}")
  void deleteAccountLockForPerson(@Param("personId") PersonId personId);
}
