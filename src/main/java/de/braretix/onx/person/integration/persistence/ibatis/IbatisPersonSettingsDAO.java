/*
 * Reads and writes per-person key/value settings and home screen entries through one iBATIS
 * statement builder, where each method names a mapped statement and binds its parameters. Settings
 * reads come back as a table keyed by person id and setting key. Single-item reads and writes
 * delegate to their set or table variants, so one code path handles both. Stores run inside a
 * batch callback, and home screen entries go to the database deduplicated as a set.
 */
package de.braretix.onx.person.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Table;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.integration.persistence.PersonSettingsDao;
import de.braretix.onx.person.model.DBHomeScreenEntry;

import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
@ParametersAreNonnullByDefault
public class IbatisPersonSettingsDAO implements PersonSettingsDao {

  private final IbatisStatementBuilder _stmtBuilder;

  @Autowired
  public IbatisPersonSettingsDAO(final StatementBuilderFactory stmtBuilderFactory) {
    // Every statement in this class is resolved through this one builder, created with the name
    // "Settings".
    _stmtBuilder = stmtBuilderFactory.ibatistStatementBuilder("Settings");
  }

  @Override
  public ImmutableMap<String, String> getPersonSettings(final PersonId personId) {
    // Runs the set query for one id and takes that person's row; Guava returns an empty map when
    // the person has no stored settings.
    return getPersonSettings(ImmutableSet.of(personId)).row(personId);
  }

  @Override
  public ImmutableTable<PersonId, String, String> getPersonSettings(final Set<PersonId> personIds) {
    // Each result record becomes a table cell, with "personId" as row, "key" as column and "value"
    // as value.
    return _stmtBuilder.select("getSettings")
            .partition(personIds)
            .asTable("personId", "key", "value");
  }

  @Override
  public void storePersonSetting(final PersonId personId, final String key, final String value) {
    // Wraps the single setting in a one-cell table so it goes through the same batched
    // insert-and-update path as a bulk store.
    storePersonSettings(ImmutableTable.of(personId, key, value));
  }

  @Override
  public void storePersonSettings(final ImmutableTable<PersonId, String, String> settings) {
    _stmtBuilder.batch(new IbatisStatementBuilder.BatchCallback() {
      @Override
      public void execute(final SqlMapClient sqlMapClient) throws SQLException {

        // Each cell issues two statements in this order, insert then update, with the same three
        // parameters; the callback ignores its sqlMapClient argument and goes through
        // _stmtBuilder.
        for (Table.Cell<PersonId, String, String> setting : settings.cellSet()) {
          _stmtBuilder.insertDbSpecific("insertSetting")
                  .param("personId", setting.getRowKey(), "key", setting.getColumnKey(), "value", setting.getValue());
          _stmtBuilder.update("updateSetting")
                  .param("personId", setting.getRowKey(), "key", setting.getColumnKey(), "value", setting.getValue());
        }

      }
    });
  }

  @Override
  public void deleteSettingsForPersons(final Set<PersonId> personIds) {
    _stmtBuilder.delete("deleteSettingsForPersons").partition(personIds);
  }

  @Override
  public void deleteSettingForPerson(final PersonId personId, String key) {
    _stmtBuilder.delete("deleteSettingForPerson").param("personId", personId, "key", key);
  }

  @Nonnull
  @Override
  public ImmutableList<DBHomeScreenEntry> getHomeScreenEntries(final PersonId personId, final TenantId tenantId) {
    return _stmtBuilder.select("getHomeScreenEntries").param("personId", personId, "tenantId", tenantId)
            .asList();
  }

  @Nonnull
  @Override
  public Set<DBHomeScreenEntry> getHomeScreenEntries(final Set<PersonId> personIds, final TenantId tenantId) {
    // The person ids are handed to partition under the name "personIds", while tenantId travels as
    // a fixed extra parameter; Map.of throws on a null tenantId.
    return _stmtBuilder.select("getHomeScreenEntriesByTenantIdAndPersons")
            .partition("personIds", personIds, Map.of("tenantId", tenantId))
            .asSet();
  }

  @Override
  public void migrateHomeScreen(@Nonnull AdaAppId adaAppId, @Nonnull String legacyAppId, @Nonnull TenantId tenantId) {
    // The new app id is bound as its string form, and the legacy id as given, both limited to the
    // tenant.
    _stmtBuilder.update("migrateHomeScreenApps").param("newId", adaAppId.toString(), "oldId", legacyAppId, "tenantId", tenantId);
  }

  @Override
  public void deleteHomeScreenEntries(final PersonId personId) {
    // Binds the person id as a single unnamed parameter, unlike the tenant-scoped overload below.
    _stmtBuilder.delete("deleteHomeScreenEntriesByPersonId").param(personId);
  }

  @Override
  public void deleteHomeScreenEntries(final PersonId personId, TenantId tenantId) {
      _stmtBuilder.delete("deleteHomeScreenEntriesByPersonIdAndTenantId").param("personId", personId, "tenantId", tenantId);
  }

  @Override
  public void deleteHomeScreenEntries(AdaAppId adaAppId) {
    _stmtBuilder.delete("deleteHomeScreenEntriesByAppId").param(adaAppId.toString());
  }

  @Override
  public void deleteHomeScreenEntries(final TenantId tenantId) {
      _stmtBuilder.delete("deleteHomeScreenEntriesByTenantId").param(tenantId);
  }

  @Override
  public void insertHomeScreenEntries(ImmutableList<DBHomeScreenEntry> homeScreenEntries) {
      // Copying into an ImmutableSet drops entries equal by all six fields, keeping
      // first-occurrence order, before the insert.
      _stmtBuilder.insertDbSpecific("insertHomeScreenEntries").partition(ImmutableSet.copyOf(homeScreenEntries));
  }

}
