package de.braretix.onx.person.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.DBProfileComponent;

import java.time.Instant;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * Database access to {@link DBPerson}s.
 */
@ParametersAreNonnullByDefault
public interface PersonDAO {

  /**
   * Updates the activated state of the person with the given ID
   *
   * @param id
   *          the ID of the person
   */
  void updatePersonActivated(PersonId id, boolean activated);

  /**
   * Updates the blocked state of the person with the given ID
   *
   * @param id
   *          the ID of the person
   */
  void updatePersonBlocked(PersonId id, boolean blocked);

  /**
   * Inserts the given {@link DBPerson} and returns its persistent ID.
   *
   * @param person
   *          the person to insert
   * @param modifyDate
   *          the last modification timestamp
   *
   * @return the ID of the inserted person
   */
  @Nonnull
  PersonId insertPerson(DBPerson person, DateTime modifyDate);

  /**
   * Returns the {@link DBPerson}s with the given IDs.
   *
   * @param ids
   *          the persons IDs
   *
   * @return the persons with the given ID, or an empty map if none exists
   */
  @Nonnull
  ImmutableMap<PersonId, DBPerson> getPersonsByIds(Set<? extends PersonId> ids);

  /**
   * Returns the {@link DBPerson} with the given UID, or <code>null</code> if the person with the given ID does not exist.
   *
   * @param uid
   *          the person UID
   *
   * @return the person with the given ID (or null)
   */
  @CheckForNull
  DBPerson getPersonByUid(UUID uid);


  /**
   * Returns all {@link DBPerson} with the given UID, in a mapping by their UID
   *
   * @param uid
   *          the persons uid
   *
   * @return all persons with given uid
   */
  @Nonnull
  ImmutableMap<UUID, DBPerson> getPersonsByUids(Set<? extends UUID> uid);

  /**
   * Returns all {@link PersonRole}s of the given persons.
   *
   * @param personIds
   *          the IDs of the persons to get all roles of
   * @return a map from the persons IDs to all their {@link PersonRole}s. Only persons
   *         with at least one {@link PersonRole} are returned.
   */
  @Nonnull
  ImmutableSetMultimap<PersonId, PersonRole> getPersonRoles(Set<? extends PersonId> personIds);

  /**
   * Gets the Profile components for specified persons
   */
  @Nonnull
  List<DBProfileComponent> getProfileComponents(Set<? extends PersonId> personIds);

  /**
   * Saves the profile component based on the business model
   */
  void saveProfileComponent(DBProfileComponent profileComponent);

  /**
   * Updates the {@link DBPerson}. Roles are not saved, use
   * {@link #setPersonRoles(PersonId, java.util.Set)} or
   * {@link #synchronizePersonRoles(java.util.Set)}.
   *
   * @param person
   *          the person to update
   * @param newModifyDate
   *          new modification date or null to update with current date
   */
  void updatePerson(DBPerson person, @Nullable DateTime newModifyDate);

  ImmutableSet<PersonId> getAllPersonsForTenant(TenantId tenantId);

  void markAsDeleted(PersonId id);

  @Nonnull
  ImmutableMap<String, PersonId> getPersonIdsByEmails(Set<String> emails);

  /**
   * The lookup matches either the current email or the newmail value. It returns null when neither
   * matches.
   */
  @CheckForNull
  PersonId getPersonIdByEmailOrNewmail(String email);

  @CheckForNull
  DBAccountSettings getAccountSettingsByPersonId(PersonId personId);

  /**
   * Paged by offset and maxCount. Callers step the offset by maxCount; for example, offsets 0,
   * 100, 200 with maxCount 100.
   */
  List<PersonId> getAllDeactivatedPersonIdsInactiveSince(Instant threshold, int offset, int maxCount);

  /**
   * Paged like the method above, but selects deactivated persons that have no tenant at all.
   */
  List<PersonId> getAllDeactivatedPersonIdsWithoutTenant(int offset, int maxCount);

  @Nonnull
  ImmutableMap<PersonId, DBEmailNotificationSettings> getEmailNotificationSettingsByPersonIds(Collection<PersonId> personIds);

  void saveEmailNotificationSettings(DBEmailNotificationSettings notificationSettings);

  void updateAccountSettings(DBAccountSettings accountSettings);

  void updateLastLoginDate(PersonId personId, Date newLastModifyDate);

  void updatePassword(PersonId personId, String password);

  /**
   * This overload also takes the old password, unlike the two-argument variant that sets the new
   * one directly.
   */
  void updatePassword(PersonId personId, String oldPassword, String password);

  /**
   * setPersonRoles takes the full role set for the person. addPersonRoles takes roles in addition
   * to the existing ones. Roles are not written by updatePerson.
   */
  void setPersonRoles(PersonId id, Set<PersonRole> roles);

  void addPersonRoles(PersonId id, Set<PersonRole> roles);

  /**
   * With onlyPersonsRegistered true, the result is restricted to registered persons. Paging works
   * through offset and maxCount.
   */
  @Nonnull
  List<PersonId> getAllPersonIds(boolean onlyPersonsRegistered, int offset, int maxCount);

  void updateImage(PersonId personId, String imagePath);

  /**
   * The days argument is the look-ahead window counted from today.
   */
  @Nonnull
  ImmutableList<PersonId> getUpcomingBirthdays(int days, DateTime today);

  @Nonnull
  List<PersonId> getPersonIdsByRole(List<String> roles);

  void updatePersonModifyDate(PersonId personId, Date modifyDate);

  /**
   * The three counts are separate queries: licensed users, active users, and all users.
   */
  int getUsedUsersLicense();

  int getActiveUserCount();

  int getTotalUserCount();

  /**
   * Takes the complete imported role set, in contrast to setPersonRoles, which works on a single
   * person.
   */
  void synchronizePersonRoles(Set<PersonRole> importedRoles);

  /**
   * Consumes {@link DBPerson}s, while making sure that only small chunks
   * are loaded into memory at the same time.
   *
   * @param consumer The consumer that receives each person
   * @return number of persons consumed
   */
  int forAllPersons(Consumer<DBPerson> consumer);

  /**
   * The consumer receives immutable lists of persons, and at most maxTotalCount persons are passed
   * in total. The return value is the number consumed.
   */
  int forAllPersonsChunked(int maxTotalCount, Consumer<ImmutableList<DBPerson>> consumer);

  /**
   * Each person/role pair is passed to the consumer separately, so a person with two roles
   * produces two calls.
   */
  int forAllPersonRoles(BiConsumer<PersonId, PersonRole> consumer);

  /**
   * Returns a list of all deactivated person IDs for a tenant, ordered from oldest to newest person.
   *
   * @param tenantId  The tenant ID
   * @param offset    The offset
   * @param limit     The limit
   */
  List<PersonId> getAllDeactivatedPersonIdsForTenantId(TenantId tenantId, int offset, int limit);

  /**
   * Returns the number of deactivated persons for a tenant
   *
   * @param tenantId  The tenant ID
   */
  int getAllDeactivatedPersonCountForTenantId(TenantId tenantId);
}
