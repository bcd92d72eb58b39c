/*
 * MyBatis statements for the failed_login_count table, one row per person id. The counting
 * statement is picked by the database id: a MERGE on Oracle, an INSERT with ON CONFLICT on
 * Postgres, so one statement both creates and updates the row. The &lt; is the XML escape of <
 * needed inside the script. Example: a row counted since 10:00 with count 3 and countedAfter 10:05
 * restarts at count 1 since now; counted since 10:10 it becomes 4.
 */
package de.braretix.onx.security.trusteddevice.integration.persistence.mapper;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.trusteddevice.integration.persistence.model.DBFailedLoginCount;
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

/**
 * The failed logins counted per person (table failed_login_count, one row per person).
 */
@Mapper
@ParametersAreNonnullByDefault
public interface FailedLoginCountMapper {

  /**
   * The Arg order must match the DBFailedLoginCount constructor: person id, counted-since time,
   * fail count.
   */
  @ConstructorArgs({
    @Arg(javaType = PersonId.class, column = "person_id"),
    @Arg(javaType = LocalDateTime.class, column = "counted_since"),
    @Arg(javaType = int.class, column = "fail_count")})
  @Select("SELECT person_id, counted_since, fail_count FROM failed_login_count WHERE person_id = #{personId}")
  @ResultType(DBFailedLoginCount.class)
  @CheckForNull
  DBFailedLoginCount getFailedLoginCountByPerson(@Param("personId") PersonId personId);

  /**
   * Counts one failed login in one statement: a new row (counted since now, count 1); a row counted since before
   * countedAfter starts again the same way; else the count goes up by one.
   */
  @Insert("<script>"
    + "<if test=\"_databaseId == 'ORACLE'\">"
    + "MERGE INTO failed_login_count USING dual ON (person_id = #{personId})"
    + " WHEN MATCHED THEN UPDATE SET"
    + " fail_count = CASE WHEN counted_since &lt; #{countedAfter} THEN 1 ELSE fail_count + 1 END,"
    + " counted_since = CASE WHEN counted_since &lt; #{countedAfter} THEN #{now} ELSE counted_since END"
    + " WHEN NOT MATCHED THEN INSERT (person_id, counted_since, fail_count) VALUES (#{personId}, #{now}, 1)</if>"
    + "<if test=\"_databaseId == 'POSTGRES'\">"
    + "INSERT INTO failed_login_count(person_id, counted_since, fail_count) VALUES (#{personId}, #{now}, 1)"
    + " ON CONFLICT(person_id) DO UPDATE SET"
    + " fail_count = CASE WHEN failed_login_count.counted_since &lt; #{countedAfter} THEN 1"
    + " ELSE failed_login_count.fail_count + 1 END,"
    + " counted_since = CASE WHEN failed_login_count.counted_since &lt; #{countedAfter} THEN #{now}"
    + " ELSE failed_login_count.counted_since END</if>"
    + "</script>")
  void countFailedLogin(@Param("personId") PersonId personId, @Param("now") LocalDateTime now,
      @Param("countedAfter") LocalDateTime countedAfter);

  /**
   * Deleting for a person without a row does nothing.
   */
  @Delete("DELETE FROM failed_login_count WHERE person_id = #{personId}")
  void deleteFailedLoginCountForPerson(@Param("personId") PersonId personId);
}
