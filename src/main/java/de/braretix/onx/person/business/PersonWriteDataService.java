/*
 * Write-side contract for person data. It updates the blocked and activated flags, roles,
 * notification settings, profile components, passwords and the modify date, and inserts or updates
 * whole persons. It also evicts a person from caches and invalidates the upcoming-birthday data.
 */
package de.braretix.onx.person.business;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.DBProfileComponent;

import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface PersonWriteDataService {

	void updatePersonBlocked(PersonId personId, boolean blocked);

	void updatePersonActivated(PersonId personId, boolean activated);

	void saveEmailNotificationSettings(DBEmailNotificationSettings dbEmailNotificationSettings);

	// profileComponents

	void saveProfileComponent(DBProfileComponent DBProfileComponent);

	void savePersonRoles(PersonId id, Set<PersonRole> roles, boolean notifyController);

	/**
	 * Returns one future per eviction, so callers can wait on the Boolean results.
	 */
	@Nonnull
	Collection<Future<Boolean>> deleteFromCache(PersonId personId);

	/**
	 * dateTime may be null on update, while insertPerson requires a creation date.
	 */
	@Nonnull
	PersonId updatePerson(final DBPerson person, @Nullable final DateTime dateTime);

	@Nonnull
	PersonId insertPerson(final DBPerson dbPerson, DateTime creationDate);

	void invalidateUpcommingBirthdays();

	void updatePersonModifyDate(PersonId personId, Date dateTime);

	void updatePassword(PersonId personId,   String passwordHash);

	/**
	 * This overload also takes the old hash; the one above sets the new hash alone.
	 */
	void updatePassword(PersonId personId,  String  oldPasswordHash, String newPasswordHash);

}
