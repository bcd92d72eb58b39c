package de.braretix.onx.person.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.DBProfileComponent;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface PersonReadDataService {

	/**
	 * @return the person with the given id or null if there is no such person
	 */
	@CheckForNull
	DBPerson getPersonById(PersonId personId);

	/**
	 * Like getPersonById, this returns null when no person has the given uid.
	 */
	@CheckForNull
	DBPerson getPersonByUid(UUID uid);

	/**
	 * @return the persons with the given ids or an empty list if none of the ids
	 *         matches an existing person
	 */
	@Nonnull
	ImmutableMap<PersonId, DBPerson> getPersonsByIds(Set<PersonId> personIds);

	/**
	 * days is the size of the look-ahead window, counted from currentDay.
	 */
	@Nonnull
	ImmutableList<PersonId> getUpcommingBirthDays(int days, DateTime currentDay);

	/**
	 * @return the profile components with the given person ids or an empty list if
	 *         there are none.
	 */
	@Nonnull
	ImmutableListMultimap<PersonId, DBProfileComponent> getProfileComponentsByIds(Set<PersonId> personIds);

	/**
	 * The map may leave out persons without stored settings, so callers must handle missing keys.
	 */
	@Nonnull
	Map<PersonId, DBEmailNotificationSettings> getEmailNotificationSettingsByPersonIds(Set<PersonId> personIds);

	/**
	 * @return the account settings with the given person id or an empty account
	 *         setting if there is no account setting for the person.
	 */
	@Nonnull
	DBAccountSettings getAccountSettingsByPersonId(PersonId personId);

	@Nonnull
	List<PersonId> getPersonIdsByRole(List<String> role);

	@CheckForNull
	PersonId getPersonIdByEmail(String email);

	/**
	 * The user count used for license purposes, kept apart from the active and total counts below.
	 */
	int getUsedUsersLicense();

	int getActiveUserCount();

	int getTotalUserCount();

	/**
	 * A person can hold several roles, so the result maps each id to a set of roles.
	 */
	@Nonnull
	ImmutableSetMultimap<PersonId, PersonRole> getPersonRoles(Set<PersonId> personIds);

}
