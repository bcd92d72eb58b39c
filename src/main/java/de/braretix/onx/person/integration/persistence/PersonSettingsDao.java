package de.braretix.onx.person.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;

import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBHomeScreenEntry;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The DAO for managing persons settings
 */
@ParametersAreNonnullByDefault
public interface PersonSettingsDao {

  /**
   * Returns the persons settings
   *
   * @param personId
   *          the person to get the settings of
   * @return the persons settings
   */
  @Nonnull
  ImmutableMap<String, String> getPersonSettings(PersonId personId);

  /**
   * Returns the persons settings
   *
   * @param personIds
   *          the persons to get the settings of
   * @return a mapping of the person, setting key and value
   */
  @Nonnull
  ImmutableTable<PersonId, String, String> getPersonSettings(Set<PersonId> personIds);

  /**
   * Stores the given setting of the given person.
   *
   * @param personId
   *          the person whos setting should be set
   * @param key
   *          the key of the setting to store
   * @param value
   *          the setting to store
   */
  void storePersonSetting(PersonId personId, String key, String value);

  /**
   * Stores the given operations, which are a mapping of the person, the setting key and the new value.
   *
   * @param operations
   *          the operations to apply
   */
  void storePersonSettings(ImmutableTable<PersonId, String, String> operations);

  /**
   * Delete settings of the given persons.
   *
   * @param personIds
   *          the persons to delete the settings of
   */
  void deleteSettingsForPersons(Set<PersonId> personIds);

  /**
   * Deletes the given setting with the given key.
   *
   * @param personId
   *          the person
   * @param key
   *          the key of the setting to delete
   */
  void deleteSettingForPerson(PersonId personId, String key);

  /**
   * Per person and tenant, the entries come back as an ordered list. The multi-person overload
   * returns a set without ordering.
   */
  @Nonnull
  ImmutableList<DBHomeScreenEntry> getHomeScreenEntries(PersonId personId, final TenantId tenantId);

  @Nonnull
  Set<DBHomeScreenEntry> getHomeScreenEntries(Set<PersonId> persons, TenantId tenantId);

  /**
   * Moves home screen entries within the given tenant from an app id to a target given as a plain
   * string.
   */
  void migrateHomeScreen(AdaAppId fromApp, String toApp, TenantId tenantId);

  /**
   * The deleteHomeScreenEntries overloads differ in scope: all entries of one person, one person
   * within one tenant, every entry of one app, or a whole tenant.
   */
  void deleteHomeScreenEntries(PersonId personId);

  void deleteHomeScreenEntries(PersonId personId, TenantId tenantId);

  void deleteHomeScreenEntries(AdaAppId fromApp);

  void deleteHomeScreenEntries(TenantId tenantId);

  /**
   * Takes an immutable list of entries, which pairs with the list returned by getHomeScreenEntries
   * for one person and tenant.
   */
  void insertHomeScreenEntries(ImmutableList<DBHomeScreenEntry> entries);

}
