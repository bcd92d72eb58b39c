package de.braretix.onx.person.business;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.events.PersonDeletedEvent;
import de.braretix.onx.person.business.attributes.i18n.MultiLangBook;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;
import de.braretix.onx.person.shared.model.NameSettings;
import de.braretix.onx.person.shared.model.PersonRolesClientTranslation;
import de.braretix.onx.person.shared.server.ProfileComponentInfo;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.person.shared.server.model.StartpageItem;
import de.braretix.onx.process.business.model.AccountActivationResult;
import de.braretix.permission.client.kafka.WaitForOffsets;

import java.time.LocalDateTime;
import java.time.temporal.TemporalAmount;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface PersonService {

	/**
	 * @return the person with the given id or null if there is no such person
	 */
	@CheckForNull
	DBPerson getPersonById(PersonId personId);

	/**
	 * Gets the Person with the given id.
	 *
	 * @throws InvalidIdServiceException
	 *             Not found the the person.
	 */
	@Nonnull
	DBPerson getPersonByIdNotNull(PersonId ownerId) throws InvalidIdServiceException;

	/**
	 * @return the persons with the given ids or an empty list if none of the ids
	 *         matches an existing person
	 */
	@Nonnull
	ImmutableMap<PersonId, DBPerson> getPersonsByIds(Set<PersonId> personIds);

	/**
	 * The password confirms the deletion of the caller's own account. deleteOtherPerson needs no
	 * password and relies on the context instead.
	 */
	void deleteOwnPerson(AuthorizationCheckContextWithUserId context, String password);

	void deleteOtherPerson(PersonId personIdToDelete, AuthorizationCheckContextWithUserId context);

	/**
	 * Returns the number of persons deleted. getAllDeactivatedPersonCount gives the same figure in
	 * advance, without deleting.
	 */
	int deleteAllDeactivatedPerson(AuthorizationCheckContextWithUserId context);

	int getAllDeactivatedPersonCount(AuthorizationCheckContextWithUserId context);

	/**
	 * Only deactivated persons whose inactivity exceeds expireDays are removed.
	 */
	void deleteDeactivatedPersonInactiveSince(TemporalAmount expireDays);

	void deleteDeactivatedPersonWithoutTenant();

	/**
	 * Grants that all dependent objects that are not personal data will be
	 * removed. (UUID, EMail, etc. stay)
	 */
	void deleteDependentPersons(Set<PersonId> personIds, DeletionContext deletionContext);

	/**
	 * @return the profile components with the given person ids or an empty list if
	 *         there are none.
	 */
	@Nonnull
	ImmutableListMultimap<PersonId, ProfileComponentInfo> getProfileComponentInfos(Set<PersonId> personIds,
			AuthorizationCheckContext context);

	MultiLangBook getRolesTranslation();

	@Nonnull
	PersonRolesClientTranslation getRolesTranslation(String currentLanguageCode);

	/**
	 * A null personId means there is no existing person for the command to refer to. The id of the
	 * saved person is returned in either case.
	 */
	PersonId savePerson(@Nullable PersonId personId, PersonCommand command, FeedMessageControl feedMessageControl)
			throws ValidatableException;

	/**
	 * Same as above, but events are added to the given collector instead of being handled
	 * internally.
	 */
	PersonId savePerson(@Nullable PersonId personId, PersonCommand command, FeedMessageControl feedMessageControl,
			ServerEventCollector events) throws ValidatableException;

	/**
	 * Lets a caller save a person without producing a feed message, for example during bulk or
	 * system updates.
	 */
	public enum FeedMessageControl {
		DONT_GENERATE_FEED_MESSAGE, GENERATE_FEED_MESSAGE;
	}

	void removeImage(PersonId loggedInPersonId) throws ServiceException, ValidatableException;

	@Nonnull
	AccountActivationResult activateAccountById(PersonId personId);

	void setAccountActivated(PersonId personId, boolean activated, AuthorizationCheckContext context);

	/**
	 * Works from an activation code, whereas activateAccountById needs the person id already.
	 */
	@Nonnull
	AccountActivationResult activateAccount(String activationCode);

	void changeLanguageForUser(PersonId personId, String language);

	/**
	 * Activates a new mail address
	 *
	 * @param newMailCode
	 *            The mail code.
	 * @return <code>true</code>, if the mail was activated, otherwise (incorrect
	 *         mail code) <code>false</code>.
	 */
	boolean activateNewMail(String newMailCode);

	/**
	 * @return the person with the given email or <code>null</code> if there is no
	 *         such person.
	 */
	@CheckForNull
	DBPerson getPersonByEmail(@Nullable String email);

	/**
	 * @return the person with the given email or new email or <code>null</code> if
	 *         there is no such person.
	 */
	DBPerson getPersonByEmailOrNewmail(String email);

	/**
	 * The result maps only registered emails to their person; emails without a match are absent.
	 */
	ImmutableMap<String, PersonId> isEmailRegistered(Set<String> emails);

	/**
	 * @return the account settings with the given person id or an empty account
	 *         setting if there is no account setting for the person.
	 */
	@Nonnull
	DBAccountSettings getAccountSettingsByPersonId(PersonId personId);

	void updateLastLoginDate(PersonId personId, Date lastLoginDate) throws ServiceException;

	void updateEmailOrPasswordInAccountSettings(DBAccountSettings dbAccountSettings) throws ValidatableException;

	@Nonnull
	Map<PersonId, EmailNotificationSettingsBean> getEmailNotificationSettingsByPersonIds(Set<PersonId> personIds);

	/**
	 * Turns off email notifications using the token alone, with no login or authorization context.
	 */
	void disableEmailNotificationsByOneClickUnsubscribeToken(String oneClickUnsubscribeToken);

	void saveEmailNotificationSettings(DBEmailNotificationSettings dbEmailNotification, boolean topicNotification,
			AuthorizationCheckContext auth);

	/**
	 * The expiry date is built into the signed code, so the code no longer activates the new mail
	 * after that time.
	 */
	@Nonnull
	String signedNewMailActivationCode(PersonId personId, String newMail, LocalDateTime expiryDate);

	/**
	 * @return A list of PersonIds starting at offset and at most limit elements.
	 */
	List<PersonId> getAllPersonIds(boolean onlyActivated, int offset, int limit);

	void cleanupProfileImagesForDeletedUsers();

	boolean isProfileComponentVisible(PersonId profilePersonId, ComponentType profileComponentType,
			AuthorizationCheckContext context);

	ImmutableSet<PersonId> filterPublicProfiles(Iterable<PersonId> personIds, AuthorizationCheckContext context);

	/**
	 * @return ProfileItem of the given personId or <code>null</code> if there is no
	 *         such person.
	 */
	@CheckForNull
	ProfileItem getProfileItemByPersonId(@Nullable PersonId personId);

	/**
	 * @return a map of ProfileItem by personIds.
	 */
	@Nonnull
	ImmutableMap<PersonId, ProfileItem> getProfileItemsByPersonIds(Set<PersonId> personIds);

	@Nonnull
	ImmutableMap<PersonId, ProfileItem> getProfileItemsForPersons(Map<PersonId, DBPerson> persons);

	/**
	 * @return StartpageItem of the given personId or <code>null</code> if there is
	 *         no such person.
	 */
	@CheckForNull
	StartpageItem getStartpageItemByPersonId(@Nullable PersonId personId);

	void updateImage(PersonId personId, String file) throws ServiceException;

	boolean isEmailNotificationEnabled(PersonId personId);

	@Nonnull
	ImmutableSet<PersonId> getEmailNotificationEnabledPersons(Set<PersonId> personIds);

	/**
	 * notifyController decides whether the name change is passed on to other parts of the system.
	 */
	void updateNameSettings(PersonId myPersonId, NameSettings nameSettings, boolean notifyController)
			throws ValidatableException;

	@Nonnull
	ImmutableList<PersonId> getUpcommingBirthDays(int days, DateTime currentDay);

	/**
	 * @return the timezone of the user. Returns the default if the user has no
	 *         timezone specified or if the input is {@code null}.
	 */
	@Nonnull
	TimeZone getTimeZoneOfUserOrDefault(@Nullable PersonId personId);

	void setPersonBlocked(PersonId personId, boolean blocked, AuthorizationCheckContext context)
			throws ValidatableException;

	/**
	 * A null person is allowed, and a non-null string is still returned.
	 */
	@Nonnull
	String getAnnotatedName(@Nullable DBPerson person);

	@Nonnull
	String getAnnotatedNameWithLocale(@Nullable DBPerson person, @Nullable String localeName);

	@Nonnull
	List<PersonId> getPersonIdsByRole(List<String> role);

	void acceptTerms(PersonId personId, String version);

	@Nonnull
	String generateLoginCode(PersonId personId);

	void notifyPersonActivated(PersonId personId, ServerEventCollector events);

	void notifyPersonDeactivated(PersonId personId, ServerEventCollector events);

	void notifyPersonBlocked(PersonId personId, boolean blocked, ServerEventCollector events);

	void notifyPersonDeleted(PersonId personId, ServerEventCollector events);

	int getUsedUsersLicense();

	int getActiveUserCount();

	int getTotalUserCount();

	@Nonnull
	ImmutableTable<PersonId, ComponentType, ComponentModel> getVisibleComponents(Map<PersonId, ProfileItem> persons,
			SearchAuthorizationCheckContext searchAuthCheckContext);

	void setNewEmail(PersonId personId, String newEmail) throws ValidatableException;

	void onPersonDeleted(PersonDeletedEvent event);

	/**
	 * Republishes all probably broken person-tenant relations.
	 */
	void republishAllPersonTenants();

	/**
	 * The returned offsets let a caller wait until the membership change has been published.
	 */
	WaitForOffsets publishTenantMembership(PersonId personId, TenantId tenantId);
}
