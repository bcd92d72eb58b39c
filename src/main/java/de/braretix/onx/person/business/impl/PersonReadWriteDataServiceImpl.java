/*
 * Reads and writes person data through PersonDAO and keeps several caches in step with those
 * writes. Person-by-id, person-by-uid, upcoming birthdays, profile components and roles go through
 * accessors that share one EhcacheClient. Counts, email notification settings and account settings
 * go through CacheHelper. Each write calls the DAO first and then clears the affected entries,
 * mostly through deleteFromCache. That method starts asynchronous deletes and returns their
 * futures, which some callers wait on through getResult and others do not.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheKey;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.cache.memcached.MemcachedClientCache;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Lists;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.CacheHelper;
import de.braretix.onx.common.cache.AbstractListMultiMapCacheAccessor;
import de.braretix.onx.common.cache.AbstractMapLoadingCacheAccessor;
import de.braretix.onx.common.cache.AbstractSingleLoadingCacheAccessor;
import de.braretix.onx.common.cache.UniDirectionalCacheAccessor;
import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.container.business.EntityMemberWriteDataService;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.DBProfileComponent;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PersonReadWriteDataServiceImpl implements PersonReadWriteDataService {

	private static final Logger LOG = LoggerFactory.getLogger(PersonReadWriteDataServiceImpl.class);

	/**
	 * Per-person CacheHelper entries keyed by CacheKey(name, personId), all removed by
	 * deleteFromCache; the account settings entry written by getAccountSettingsByPersonId is one
	 * of them.
	 */
	private static final ImmutableSet<PersonServiceCacheName> PERSON_ID_CACHES = ImmutableSet.of(PersonServiceCacheName.IS_SUPER_ADMIN, PersonServiceCacheName.EMPLOYMENT, PersonServiceCacheName.ACCOUNT_SETTINGS);
	/**
	 * These two shared count entries are not tied to one person, so deleteFromCache clears both on
	 * every person change, since any insert or status change can alter the counts.
	 */
	private static final CacheKey USED_USERS_LICENSE_CACHE_KEY = new CacheKey(PersonServiceCacheName.GENERIC, "USED_USERS_LICENSE_CACHE_KEY");
	private static final CacheKey ACTIVE_PERSONS_CACHE_KEY = new CacheKey(PersonServiceCacheName.GENERIC, "ACTIVE_PERSONS");

	/**
	 * Loads profile components for a whole set of person ids in one DAO call and groups the
	 * returned rows by their person id into a list multimap, one cached list per person.
	 */
	private static class ProfileComponentsByIdCacheAccessor extends AbstractListMultiMapCacheAccessor<PersonServiceEhCacheName, PersonId, DBProfileComponent> {

		private final PersonDAO _personDAO;

		ProfileComponentsByIdCacheAccessor(@Nonnull EhcacheClient cache, @Nonnull PersonDAO personDAO) {
			super(cache, PersonServiceEhCacheName.PROFILE_COMPONENTS);
			_personDAO = personDAO;
		}

		@Override
		protected PersonId objectToKey(DBProfileComponent dbResult) {
			return dbResult.getPersonId();
		}

		@Override
		protected Iterable<? extends DBProfileComponent> getListFromDatabase(Set<? extends PersonId> inputs) {
			return _personDAO.getProfileComponents(inputs);
		}

		@Override
		protected String keyToString(PersonId key) {
			return key.toString();
		}

		@Override
		protected Collection<DBProfileComponent> copyCollection(Collection<DBProfileComponent> o) {
			return fastCopy(o);
		}

	}

	/**
	 * Cache key for the birthday lookup; equality and hash use only the formatted day plus
	 * interval, so two times on the same calendar day with interval 7 both map to the key
	 * "<day>+7" and share one entry.
	 */
	static class IntervalAndTime {
		final int _interval;
		final DateTime _time;
		private final String _asString;

		IntervalAndTime(int interval, @Nonnull DateTime time) {
			_interval = interval;
			_time = time;
			// The string is built once here, because equals, hashCode and toString all read it.
			_asString = DateTimeFormat.forPattern("YYYY-MM-dd").print(_time) + "+" + _interval;
		}

		@Override
		public
		final String toString() {
			return _asString;
		}

		@Override
		public final boolean equals(Object obj) {
			return obj == this || (obj != null && obj instanceof IntervalAndTime && Objects.equal(_asString, ((IntervalAndTime) obj)._asString));
		}

		@Override
		public final int hashCode() {
			return _asString.hashCode();
		}

	}

	/**
	 * Caches one list of person ids per IntervalAndTime, loaded by a single DAO query for that
	 * interval and reference time.
	 */
	private static class UpcommingBirthdaysCacheAccessor extends AbstractSingleLoadingCacheAccessor<PersonServiceEhCacheName, IntervalAndTime, ImmutableList<PersonId>> {

		private final PersonDAO _personDAO;

		UpcommingBirthdaysCacheAccessor(@Nonnull CacheClient<? super PersonServiceEhCacheName> cache, @Nonnull PersonDAO personDAO) {
			super(cache, PersonServiceEhCacheName.UP_COMMING_BIRTHDAYS);
			_personDAO = personDAO;
		}

		@Override
		protected ImmutableList<PersonId> getFromDatabaseSingle(IntervalAndTime input) {
			return _personDAO.getUpcomingBirthdays(input._interval, input._time);
		}

		@Override
		protected String keyToString(IntervalAndTime key) {
			return key.toString();
		}

	}

	/**
	 * Entries live under the PERSON cache name and are keyed by the person id's string form.
	 */
	private static class PersonByIdCacheAccessor extends AbstractMapLoadingCacheAccessor<PersonServiceEhCacheName, PersonId, DBPerson> {

		private final PersonDAO _personDAO;

		PersonByIdCacheAccessor(@Nonnull EhcacheClient cache, @Nonnull PersonDAO personDAO) {
			super(cache, PersonServiceEhCacheName.PERSON);
			_personDAO = personDAO;
		}

		@Override
		protected Map<PersonId, DBPerson> getFromDatabaseMulti(Set<? extends PersonId> inputs) {
			return _personDAO.getPersonsByIds(inputs);
		}

		@Override
		protected String keyToString(PersonId input) {
			return input.toString();
		}

		@Override
		protected DBPerson copyObject(DBPerson o) {
			return new DBPerson(o);
		}

	}


	/**
	 * Shares the PERSON cache name with the by-id accessor but keys entries by the UUID string, so
	 * the two never collide and must be invalidated separately.
	 */
	private static class PersonByUidCacheAccessor extends AbstractMapLoadingCacheAccessor<PersonServiceEhCacheName, UUID, DBPerson> {

		private final PersonDAO _personDAO;

		PersonByUidCacheAccessor(@Nonnull EhcacheClient cache, @Nonnull PersonDAO personDAO) {
			super(cache, PersonServiceEhCacheName.PERSON);
			_personDAO = personDAO;
		}

		@Override
		protected Map<UUID, DBPerson> getFromDatabaseMulti(Set<? extends UUID> inputs) {
			return _personDAO.getPersonsByUids(inputs);
		}

		@Override
		protected String keyToString(UUID input) {
			return input.toString();
		}

		@Override
		protected DBPerson copyObject(DBPerson o) {
			return new DBPerson(o);
		}

	}

	private final EhcacheClient _ehcacheClient;
	private final MemcachedClientCache _cache;
	private final PersonByIdCacheAccessor _personByIdCache;
	private final PersonByUidCacheAccessor _personByUidCache;
	private final PersonDAO _personDAO;
	private final UpcommingBirthdaysCacheAccessor _upcommingBirthdaysCacheAccessor;
	private final CacheHelper _cacheHelper;
	private final ProfileComponentsByIdCacheAccessor _profileComponentsByIdCache;
	private final EntityMemberWriteDataService _entityMemberWriteDataService;
	private final UniDirectionalCacheAccessor<PersonServiceEhCacheName, PersonId, PersonRole> _personRoleCacheAccessor;

	/**
	 * All ehcache accessors are built here over the same EhcacheClient and PersonDAO, so they must
	 * exist before any read or write method runs.
	 */
	@Autowired
	@ParametersAreNonnullByDefault
	public PersonReadWriteDataServiceImpl(EhcacheClient ehCacheClient, MemcachedClientCache cache, PersonDAO personDAO, CacheHelper cacheHelper, EntityMemberWriteDataService entityMemberWriteDataService) {
		_personDAO = personDAO;
		_ehcacheClient = ehCacheClient;
		_cache = cache;
		_entityMemberWriteDataService = entityMemberWriteDataService;
		_personByIdCache = new PersonByIdCacheAccessor(ehCacheClient, personDAO);
		_personByUidCache = new PersonByUidCacheAccessor(ehCacheClient, personDAO);
		_upcommingBirthdaysCacheAccessor = new UpcommingBirthdaysCacheAccessor(ehCacheClient, personDAO);
		_cacheHelper = cacheHelper;
		_profileComponentsByIdCache = new ProfileComponentsByIdCacheAccessor(ehCacheClient, personDAO);
		_personRoleCacheAccessor = createPersonRoleCacheAccessor(ehCacheClient, personDAO);
	}


	/**
	 * Role lists are loaded by personDAO::getPersonRoles and keyed by LongId::toString applied to
	 * the PersonId.
	 */
	@Nonnull
	private static UniDirectionalCacheAccessor<PersonServiceEhCacheName, PersonId, PersonRole> createPersonRoleCacheAccessor(EhcacheClient ehCacheClient,
			PersonDAO personDAO) {
		return new UniDirectionalCacheAccessor<>(ehCacheClient, PersonServiceEhCacheName.PERSON_ROLES, personDAO::getPersonRoles, LongId::toString);
	}


	/**
	 * The DAO write comes first so that a reload after the cache deletes sees the new row. All
	 * birthday entries are dropped because a changed birth date can affect any interval.
	 */
	@Override
	public PersonId updatePerson(DBPerson dbPerson, DateTime updatedModifyDate) {
		_personDAO.updatePerson(dbPerson, updatedModifyDate);
		_upcommingBirthdaysCacheAccessor.invalidateAll();
		final PersonId id = dbPerson.getId();
		getResult(deleteFromCache(id));
		return id;
	}

	@Override
	public PersonId insertPerson(DBPerson dbPerson, DateTime createDate) {
		// The generated id is written back onto the caller's object before invalidation, and the
		// waited-for deletes also clear the count entries that a new person changes.
		final PersonId personId = _personDAO.insertPerson(dbPerson, createDate);
		dbPerson.setId(personId);
		_upcommingBirthdaysCacheAccessor.invalidateAll();
		getResult(deleteFromCache(personId));
		return personId;
	}

	@Override
	public int getUsedUsersLicense() {
		// Served from the shared license entry; on a miss the DAO count is loaded and cached until
		// the next deleteFromCache clears it.
		return Numbers.intValue(_cacheHelper.<Integer> getFromCache(USED_USERS_LICENSE_CACHE_KEY,
			() -> _personDAO.getUsedUsersLicense()));
	}

	@Override
	public int getActiveUserCount() {
		return Numbers.intValue(_cacheHelper.<Integer> getFromCache(ACTIVE_PERSONS_CACHE_KEY,
			() -> _personDAO.getActiveUserCount()));
	}

	@Override
	public int getTotalUserCount() {
		// Not cached, so each call queries the DAO.
		return _personDAO.getTotalUserCount();
	}

	@Override
	public DBPerson getPersonById(PersonId personId) {
		return _personByIdCache.getSingle(personId);
	}

	@Override
	public DBPerson getPersonByUid(UUID uid) {
		return _personByUidCache.getSingle(uid);
	}

	@Override
	public ImmutableMap<PersonId, DBPerson> getPersonsByIds(Set<PersonId> personIds) {
		// Resolves the whole id set through the by-id accessor, which loads any ids it lacks with
		// one getPersonsByIds DAO call.
		return _personByIdCache.getMap(personIds);
	}

	@Override
	public List<PersonId> getPersonIdsByRole(List<String> roleName) {
		return _personDAO.getPersonIdsByRole(roleName);
	}

	@Override
	public void updatePersonActivated(PersonId personId, boolean activated) {
		// The deletes are awaited, so a read after this method returns does not find the old
		// activation state in these caches.
		_personDAO.updatePersonActivated(personId, activated);
		getResult(deleteFromCache(personId));

	}

	@Override
	public void updatePersonBlocked(PersonId personId, boolean blocked) {
		_personDAO.updatePersonBlocked(personId, blocked);
		getResult(deleteFromCache(personId));
	}

	@Override
	public void saveEmailNotificationSettings(DBEmailNotificationSettings settings) {
		_personDAO.saveEmailNotificationSettings(settings);
		// Only the email notification entry of that person is removed; it is not in
		// PERSON_ID_CACHES, so deleteFromCache leaves it alone.
		_cacheHelper.delete(new CacheKey(PersonServiceCacheName.EMAIL_NOTIFICATION_SETTINGS, settings.getPersonId()));
	}

	@Override
	public ImmutableList<PersonId> getUpcommingBirthDays(int interval, DateTime currentTime) {
		// The accessor's loader is called directly here, so every call queries the DAO for the
		// given interval and time. A null result becomes an empty list.
		final ImmutableList<PersonId> result = _upcommingBirthdaysCacheAccessor.getFromDatabaseSingle(new IntervalAndTime(interval, currentTime));
		return result != null ? result : ImmutableList.of();
	}

	@Override
	public Collection<Future<Boolean>> deleteFromCache(PersonId id) {
		// With a null id nothing is invalidated and the empty list makes getResult a no-op.
		if (id == null) {
			return Collections.emptyList();
		}

		// Entity membership data for the person is invalidated synchronously before any person
		// cache deletes are started.
		_entityMemberWriteDataService.invalidateCache(ImmutableSet.of(id), ImmutableSet.of());

		// The capacity is only a size hint. The list ends up with 6 futures, or 7 when the person
		// is found and its uid entry is added: 3 per-id entries, uid, id, active count and license
		// count.
		final Collection<Future<Boolean>> futures = Lists.newArrayListWithCapacity(PersonServiceCacheName.values().length + 3);
		for (PersonServiceCacheName cacheKey : PERSON_ID_CACHES) {
			futures.add(_cacheHelper.asyncDelete(new CacheKey(cacheKey, id)));
		}
		// The by-uid cache shares the PERSON cache name but is keyed by UUID, so the person's uid
		// is read before the by-id entry is removed.
		final DBPerson person = _personByIdCache.getSingle(id);
		if (person != null) {
			futures.add(_personByUidCache.invalidateKey(person.getUid()));
		}
		futures.add(_personByIdCache.invalidateKey(id));
		futures.add(_cacheHelper.asyncDelete(ACTIVE_PERSONS_CACHE_KEY));
		futures.add(_cacheHelper.asyncDelete(USED_USERS_LICENSE_CACHE_KEY));
		return futures;
	}

	@Nonnull
	private ImmutableList<Boolean> getResult(Collection<Future<Boolean>> futures) {
		ImmutableList.Builder<Boolean> builder = ImmutableList.builder();
		for (Future<Boolean> future : futures) {
			try {
				builder.add(future.get());
			}
			catch (InterruptedException e) {
				LOG.info("Interrupted while waiting for cache key to be deleted", e);
			}
			catch (ExecutionException e) {
				LOG.info("Exception while waiting for cache key to be deleted", e);
			}
		}
		return builder.build();
	}


	@Override
	public ImmutableListMultimap<PersonId, DBProfileComponent> getProfileComponentsByIds(Set<PersonId> personIds) {
		// Per-person lists come from the cache, and only the missing ids are read from the DAO in
		// one getProfileComponents call.
		return _profileComponentsByIdCache.getMultiMap(personIds);
	}

	@Override
	public void saveProfileComponent(DBProfileComponent dbProfileComponent) {
		_personDAO.saveProfileComponent(dbProfileComponent);
		// The profile-components entry is cleared and awaited first. The person-level deletes that
		// follow are started but not awaited.
		_profileComponentsByIdCache.invalidateKeyAndWait(dbProfileComponent.getPersonId());
		deleteFromCache(dbProfileComponent.getPersonId());
	}

	@Override
	public void savePersonRoles(PersonId personToChangeRolesFor, Set<PersonRole> roles, boolean override) {
		// With override set, the stored roles are replaced by the given set; otherwise the given
		// roles are added to the existing ones.
		if (override) {
			_personDAO.setPersonRoles(personToChangeRolesFor, roles);
		}
		else {
			_personDAO.addPersonRoles(personToChangeRolesFor, roles);
		}
		// Only the role cache entry of this person is cleared; other person caches keep their
		// entries.
		_personRoleCacheAccessor.invalidateKey(personToChangeRolesFor);

	}

	@Override
	public Map<PersonId, DBEmailNotificationSettings> getEmailNotificationSettingsByPersonIds(Set<PersonId> personIds) {
		// CacheHelper receives the per-person key builder and a bulk DAO loader, which together
		// fetch cached settings and load the rest in one DAO call.
		return _cacheHelper.<PersonId, DBEmailNotificationSettings> getByIdsMap(personIds, new CacheHelper.GetByIdsInterface<PersonId, DBEmailNotificationSettings>() {

			@Override
			public CacheKey cacheKey(PersonId pid) {
				return new CacheKey(PersonServiceCacheName.EMAIL_NOTIFICATION_SETTINGS, pid);
			}

			@Override
			public ImmutableMap<PersonId, DBEmailNotificationSettings> ibatisGetByIds(Set<PersonId> pids) {
				return _personDAO.getEmailNotificationSettingsByPersonIds(pids);
			}
		});
	}


	@Override
	public DBAccountSettings getAccountSettingsByPersonId(PersonId personId) {
		// Cached under the ACCOUNT_SETTINGS key built below, which is the same key deleteFromCache
		// removes for this person.
		return _cacheHelper.<DBAccountSettings> getFromCache(createAccountSettingsCacheKey(personId),
				() -> _personDAO.getAccountSettingsByPersonId(personId));
	}

	@Nonnull
	private static CacheKey createAccountSettingsCacheKey(PersonId personId) {
		return new CacheKey(PersonServiceCacheName.ACCOUNT_SETTINGS, personId);
	}

	@Override
	public void invalidateUpcommingBirthdays() {
		_upcommingBirthdaysCacheAccessor.invalidateAll();

	}

	@Override
	public PersonId getPersonIdByEmail(String email) {
		// Looks up a single email by passing a one-element set to the bulk DAO query and picking
		// that email's entry out of the result.
		return _personDAO.getPersonIdsByEmails(ImmutableSet.of(email)).get(email);
	}

	@Override
	public void updatePersonModifyDate(PersonId id, Date modifyDate) {
		_personDAO.updatePersonModifyDate(id, modifyDate);
		// Changing the modify date clears every person cache entry for the id and waits for the
		// deletes to finish.
		getResult(deleteFromCache(id));
	}

	@Override
	public ImmutableSetMultimap<PersonId, PersonRole> getPersonRoles(Set<PersonId> personIds) {
		return _personRoleCacheAccessor.getMultiMap(personIds);
	}

	@Override
	public void updatePassword(PersonId id, String oldHashedPassword, String hashedPassword) {
		_personDAO.updatePassword(id, oldHashedPassword, hashedPassword);
		// The cache deletes are started but not awaited, so this method can return before they
		// have completed.
		deleteFromCache(id);
	}

	@Override
	public void updatePassword(PersonId id, String hashedPassword) {
		_personDAO.updatePassword(id, hashedPassword);
		deleteFromCache(id);
	}


}
