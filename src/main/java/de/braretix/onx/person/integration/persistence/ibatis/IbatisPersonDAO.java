/*
 * Stores and loads persons, their roles, profile components, account and e-mail notification
 * settings through an iBATIS SqlMapClient, in two styles. Direct calls go through IbatisDAOUtil
 * helpers with statement names prefixed by NAMESPACE; the rest use an IbatisStatementBuilder
 * created in the constructor for the same "Person" name. Most methods build one parameter object
 * (a bean, an id, or a small map whose keys must match the statement's named parameters) and run a
 * single statement. The upserts try an update first and insert only when no row changed, and the
 * role writers group several statements in one transaction and batch through TransactionHelper.
 */
package de.braretix.onx.person.integration.persistence.ibatis;

import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.IDS_TO_IBATIS_LIST;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedDelete;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedInsert;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionQueryForImmutableList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionQueryForImmutableSet;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForImmutableList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForImmutableSet;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForObject;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedUpdate;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.DBProfileComponent;

import java.sql.SQLException;
import java.time.Instant;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@ParametersAreNonnullByDefault
@Repository
public class IbatisPersonDAO implements PersonDAO, PersonDataDeleteDAO {
	/**
	 * Used only when synchronizing roles fails, to log the SQLException before it is replaced by a
	 * DAOException.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(IbatisPersonDAO.class);

	private static final String NAMESPACE = "Person.";

	/**
	 * Used by the IbatisDAOUtil helper calls and directly by synchronizePersonRoles for its batch.
	 */
	private final SqlMapClient _sqlMapper;

	private final TransactionHelper _transactionHelper;
	private final IbatisStatementBuilder _ibatisStatementBuilder;

	@Autowired
	@ParametersAreNonnullByDefault
	public IbatisPersonDAO(final @Qualifier("sqlMapClient") SqlMapClient sqlMapper,
			final TransactionHelper transactionHelper,
			final StatementBuilderFactory statementBuilderFactory
	) {
		_sqlMapper = sqlMapper;
		_transactionHelper = transactionHelper;
		// The builder is created for "Person", the same name NAMESPACE carries, so builder
		// statements are named without the "Person." prefix.
		_ibatisStatementBuilder = statementBuilderFactory.ibatistStatementBuilder("Person");
	}

	@Override
	public void updatePersonActivated(final PersonId personId, final boolean activated) {
		wrappedUpdate(_sqlMapper, NAMESPACE + "updatePersonActivated", ImmutableMap.of("id", personId, "activated", activated));
	}

	@Override
	public void updatePersonBlocked(final PersonId personId, final boolean blocked) {
		wrappedUpdate(_sqlMapper, NAMESPACE + "updatePersonBlocked", ImmutableMap.of("id", personId, "blocked", blocked));
	}

	@Override
	public PersonId insertPerson(final DBPerson person, final DateTime createDate) {
		// Create and modify date get the same instant, so a freshly inserted person has never been
		// modified; the cast relies on the insertNewUser statement yielding the generated
		// PersonId.
		person.setCreateDate(createDate.toDate());
		person.setModifyDate(createDate.toDate());
		return (PersonId) _ibatisStatementBuilder.insert("insertNewUser")
				.param(person)
				.get();
	}

	@Override
	public ImmutableMap<PersonId, DBPerson> getPersonsByIds(final Set<? extends PersonId> personIds) {
		// partition splits the id set into chunks for the query, and asMap keys each returned row
		// by its id, so ids with no matching row are simply absent from the map.
		return _ibatisStatementBuilder.select("getPersonsByIds")
				.partition(personIds)
				.asMap(DBPerson::getId);
	}

	@Override
	public DBPerson getPersonByUid(final UUID uid) {
		return (DBPerson) wrappedQueryForObject(_sqlMapper, NAMESPACE + "getPersonByUid", uid);
	}

	@Override
	public ImmutableMap<UUID, DBPerson> getPersonsByUids(final Set<? extends UUID> ids) {
		return _ibatisStatementBuilder.select("getPersonsByUids")
				.partition(ids)
				.asMap(DBPerson::getUid);
	}

	@Override
	public ImmutableSetMultimap<PersonId, PersonRole> getPersonRoles(final Set<? extends PersonId> personIds) {
		// Each result row carries a personId and a role column; a person with several roles gets
		// several entries in the multimap, and duplicates collapse because it is a set multimap.
		return _ibatisStatementBuilder.select("getPersonRoles")
				.partition(personIds)
				.asSetMultimap("personId", "role");
	}

	@Override
	public List<DBProfileComponent> getProfileComponents(final Set<? extends PersonId> personIds) {
		return wrappedPartitionQueryForImmutableList(_sqlMapper, NAMESPACE + "getProfileComponents", personIds, IDS_TO_IBATIS_LIST);
	}

	@Override
	public void saveProfileComponent(final DBProfileComponent component) throws ServiceException {
		// Upsert: update first, and insert only when no row matched; more than one matched row
		// means the statement did not identify a single component, so the method fails instead of
		// inserting.
		final int effectedRow = wrappedUpdate(_sqlMapper, NAMESPACE + "updateProfileComponent", component);
		if (effectedRow > 1) {
			throw new IllegalStateException("saveProfileComponent has update more than one row");
		}

		if (effectedRow == 0) {
			wrappedInsert(_sqlMapper, NAMESPACE + "insertProfileComponent", component);
		}
	}

	@Override
	public void updatePerson(final DBPerson person, @Nullable DateTime newModifyDate) {
		// Adding a person to a non-null tenant, but they are already member of a tenant?
		this.checkNoTenantChange(person.getId(), person.getTenantId());

		// A null date leaves the modify date already set on the bean untouched, so callers can
		// update without touching it.
		if (newModifyDate != null) {
			person.setModifyDate(newModifyDate.toDate());
		}
		wrappedUpdate(_sqlMapper, NAMESPACE + "updatePerson", person);
	}

	/**
	 * Only a change between two different non-null tenants is rejected: current T1 and new T2
	 * throws, while current null, new null, or new equal to current all pass. The check reads the
	 * stored tenant with a separate query before the update runs.
	 */
	private void checkNoTenantChange(final PersonId personId, @Nullable final TenantId newTenantId) {
		// Adding a person to a non-null tenant, but they are already member of a tenant?
		final TenantId currentTenant = (TenantId) wrappedQueryForObject(_sqlMapper, NAMESPACE + "getTenant", personId);
		if (currentTenant != null && newTenantId != null && !currentTenant.equals(newTenantId)) {
			throw new DAOException(String.format(
					"Cannot add person %s to tenant %s. They are already part of tenant %s.",
					personId.asProfileId().asString(), newTenantId.asString(), currentTenant.asString()));
		}
	}

	@Override
	public ImmutableSet<PersonId> getAllPersonsForTenant(final TenantId tenant) {
		return wrappedQueryForImmutableSet(_sqlMapper, NAMESPACE + "getAllForTenant", tenant);
	}

	@Override
	public void markAsDeleted(final PersonId personId) {
		wrappedUpdate(_sqlMapper, NAMESPACE + "markAsDeleted", personId);
	}

	@Override
	public List<PersonId> getPersonIdsByRole(final List<String> roleNames) {
		// An empty role list returns a new mutable list without querying, so the statement is
		// never run with an empty IN list.
		if (CollectionUtil.isEmpty(roleNames)) {
			return Lists.newArrayList();
		}

		return wrappedQueryForList(_sqlMapper, NAMESPACE + "getPersonIdsByRole", IbatisDAOUtil.toIbatisList(roleNames));
	}

	@Override
	public DBAccountSettings getAccountSettingsByPersonId(final PersonId personId) {
		return (DBAccountSettings) wrappedQueryForObject(_sqlMapper, NAMESPACE + "getAccountSettingsByPersonId", personId);
	}

	@Override
	public void updateLastLoginDate(final PersonId userId, final Date date) throws ServiceException {
		// A mutable HashMap is used rather than ImmutableMap.of, so a null date is passed on to
		// the statement instead of being rejected.
		final Map<String, Object> params = Maps.newHashMap();
		params.put("time", date);
		params.put("uid", userId);
		wrappedUpdate(_sqlMapper, NAMESPACE + "updateLastLoginDate", params);
	}

	@Override
	public void updatePassword(final PersonId uid, final String hashedPassword) throws ServiceException {
		wrappedUpdate(_sqlMapper, NAMESPACE + "updatePassword", ImmutableMap.of("uid", uid, "newpw", hashedPassword));
	}

	@Override
	public void updatePassword(PersonId id, String oldHashedPassword, String hashedPassword) {
		_ibatisStatementBuilder.update("updatePasswordIfOldIsPresent")
				.param("personId", id, "oldPassword", oldHashedPassword, "newPassword", hashedPassword);
	}

	@Override
	public PersonId getPersonIdByEmailOrNewmail(final String email) {
		return (PersonId) wrappedQueryForObject(_sqlMapper, NAMESPACE + "getPersonIdByEmailOrNewmail", email);
	}

	@Override
	public void updateAccountSettings(final DBAccountSettings settings) throws ServiceException {
		// Built as a HashMap because several settings, for example newPassword or additionalTitle,
		// may be null and must still reach the statement as keys.
		final Map<String, Object> params = Maps.newHashMap();
		params.put("firstName", settings.getFirstName());
		params.put("lastName", settings.getLastName());
		params.put("newmail", settings.getNewmail());
		params.put("title", settings.getTitle());
		params.put("personId", settings.getPersonId());
		params.put("newPassword", settings.getNewPassword());
		params.put("additionalTitle", settings.getAdditionalTitle());

		wrappedUpdate(_sqlMapper, NAMESPACE + "updateAccountSettings", params);
	}

	@Override
	public void setPersonRoles(PersonId personId, Set<PersonRole> roles) {
		// Old roles are deleted before the new ones are inserted, inside one transaction and
		// batch, so the person ends up with exactly the given roles; an empty set leaves the
		// person with no roles.
		_transactionHelper.doInTransactionWithoutResult(status ->
				_ibatisStatementBuilder.batch(sqlMapClient -> {
					_ibatisStatementBuilder.delete("deleteRoleNames").param(personId);
					insertRoles(personId, roles);
				})
		);
	}

	private void insertRoles(PersonId personId, Set<PersonRole> roles) {
		for (PersonRole role : roles) {
			_ibatisStatementBuilder.insert("insertRoleName").param("personId", personId, "roleName", role);
		}
	}

	@Override
	public void addPersonRoles(PersonId personId, Set<PersonRole> roleNames) {
		// An empty set is skipped entirely, avoiding an empty transaction and batch.
		if (!roleNames.isEmpty()) {
			_transactionHelper.doInTransactionWithoutResult(status -> _ibatisStatementBuilder.batch(sqlMapClient -> insertRoles(personId, roleNames)));
		}
	}

	@Override
	public List<PersonId> getAllPersonIds(final boolean onlyActive, final int offset, final int limit) {
		// Offset and limit page through the ids; a caller walks all persons by raising offset by
		// limit until fewer than limit ids come back.
		return wrappedQueryForList(_sqlMapper, NAMESPACE + "getAllPersonIds", ImmutableMap.of(
				"offset", offset, "limit", limit, "onlyActive", onlyActive));
	}

	@Override
	public List<PersonId> getAllDeactivatedPersonIdsInactiveSince(final Instant inactiveSince, final int offset, final int limit) {
		// Date.from converts the Instant to the java.util.Date that the statement parameter
		// expects.
		return wrappedQueryForList(_sqlMapper, NAMESPACE + "getAllDeactivatedPersonIdsInactiveSince", ImmutableMap.of(
				"offset", offset, "limit", limit, "inactiveSince", Date.from(inactiveSince)));
	}

	@Override
	public List<PersonId> getAllDeactivatedPersonIdsWithoutTenant(final int offset, final int limit) {
		return wrappedQueryForList(_sqlMapper, NAMESPACE + "getAllDeactivatedPersonIdsWithoutTenant", ImmutableMap.of(
				"offset", offset, "limit", limit));
	}

	@Override
	public ImmutableMap<PersonId, DBEmailNotificationSettings> getEmailNotificationSettingsByPersonIds(final Collection<PersonId> personIds) {
		// Copying into an ImmutableSet drops duplicate ids before partitioning; Maps.uniqueIndex
		// then keys by person id and throws IllegalArgumentException if two settings rows share
		// one id.
		final ImmutableSet<DBEmailNotificationSettings> result = wrappedPartitionQueryForImmutableSet(
				_sqlMapper, NAMESPACE + "getEmailNotificationSettingsByPersonIds", ImmutableSet.copyOf(personIds), IDS_TO_IBATIS_LIST);
		return Maps.uniqueIndex(result, DBEmailNotificationSettings.GET_PERSON_ID);
	}

	@Override
	public void saveEmailNotificationSettings(final DBEmailNotificationSettings settings) {
		// Same upsert pattern as saveProfileComponent, but without a check for more than one
		// updated row.
		final int updates = wrappedUpdate(_sqlMapper, NAMESPACE + "updateEmailNotificationSettings", settings);
		if (updates == 0) {
			wrappedInsert(_sqlMapper, NAMESPACE + "insertEmailNotificationSettings", settings);
		}
	}

	@Override
	public void updateImage(final PersonId uid, final String filename) {
		final Map<String, Object> params = Maps.newHashMap();
		params.put("uid", uid);
		params.put("filename", filename);

		wrappedUpdate(_sqlMapper, NAMESPACE + "updateImage", params);
	}

	@Override
	public ImmutableList<PersonId> getUpcomingBirthdays(final int interval, final DateTime currentTime) {
		// A negative interval returns an empty list without touching the database.
		if (interval < 0) {
			return ImmutableList.of();
		}
		return wrappedQueryForImmutableList(_sqlMapper, NAMESPACE + "getUpcomingBirthdays", ImmutableMap.of("interval", interval, "currenttime",
				currentTime.toDate()));
	}

	@Override
	public void deleteProfileComponents(final PersonId personId) {
		wrappedDelete(_sqlMapper, NAMESPACE + "deleteProfileComponent", personId);
	}

	@Override
	public void updatePersonModifyDate(final PersonId id, final Date newModifyDate) {
		wrappedUpdate(_sqlMapper, NAMESPACE + "updatePersonModifyDate", ImmutableMap.of("id", id, "modifyDate", newModifyDate));
	}

	@Override
	public int getUsedUsersLicense() {
		// The query returns a boxed Integer, and Numbers.intValue turns it into the int result;
		// the two count methods below follow the same pattern.
		final Integer result = (Integer) wrappedQueryForObject(_sqlMapper, NAMESPACE + "getUsedUsersLicense");
		return Numbers.intValue(result);
	}

	@Override
	public int getActiveUserCount() {
		final Integer result = (Integer) wrappedQueryForObject(_sqlMapper, NAMESPACE + "getActiveUserCount");
		return Numbers.intValue(result);
	}

	@Override
	public int getTotalUserCount() {
		final Integer result = (Integer) wrappedQueryForObject(_sqlMapper, NAMESPACE + "getTotalUserCount");
		return Numbers.intValue(result);
	}

	@Override
	public void synchronizePersonRoles(Set<PersonRole> allPersonRoles) {
		// Copying into an ImmutableSet removes duplicates, and asList gives the statements an
		// indexable list of roles.
		final ImmutableList<PersonRole> ibatisRoles = ImmutableSet.copyOf(allPersonRoles).asList();
		// An empty configuration is refused before any transaction starts, since running the
		// delete-then-insert with no roles would be meaningless.
		if (ibatisRoles.isEmpty()) {
			throw new DAOException("No person roles defined!");
		}
		_transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(final TransactionStatus ts) {
				try {
					// Delete runs before insert within one batch and transaction, so the role
					// table is brought in line with the configured roles in a single unit; an
					// SQLException is logged in full and rethrown as a DAOException with a short
					// message.
					_sqlMapper.startBatch();
					_sqlMapper.delete(NAMESPACE + "synchronizePersonRolesDelete", ibatisRoles);
					_sqlMapper.insert(NAMESPACE + "synchronizePersonRolesInsert", ibatisRoles);
					_sqlMapper.executeBatch();
				} catch (SQLException e) {
					LOG.error("Unable to sync configuration with database, you have to clean up database before changing the configuration!", e);
					throw new DAOException("You can not delete a role which is still in use.");
				}
			}
		});
	}

	@Override
	public int forAllPersons(Consumer<DBPerson> rowHandler) {
		// Rows of getAllPersons are handed one by one to rowHandler, and the builder's int result
		// is returned to the caller.
		return _ibatisStatementBuilder.select("getAllPersons")
				.noParam()
				.executeWithConsumer(rowHandler);
	}

	@Override
	public int forAllPersonsChunked(int chunkSize, Consumer<ImmutableList<DBPerson>> consumer) {
		// Same query as forAllPersons, but rows are delivered in lists of up to chunkSize persons.
		return _ibatisStatementBuilder.select("getAllPersons")
				.noParam()
				.consumeChunkedList(chunkSize, consumer);
	}

	@Override
	public int forAllPersonRoles(BiConsumer<PersonId, PersonRole> rowHandler) {
		// Each row's personId and role columns are passed as the two arguments of rowHandler.
		return _ibatisStatementBuilder.select("getAllPersonRoles").noParam()
				.executeWithBiConsumer("personId", "role", rowHandler);
	}

	@Override
	public ImmutableMap<String, PersonId> getPersonIdsByEmails(final Set<String> emails) {
		final ImmutableMap<String, PersonId> dbResult = _ibatisStatementBuilder.select("getPersonIdsByEmails")
				.partition(FluentIterable.from(emails).transform(String::toLowerCase).toSet())
				.asMap("email", "personId");

		final ImmutableMap.Builder<String, PersonId> builder = ImmutableMap.builder();
		for (String email : emails) {
			final PersonId personId = dbResult.get(email.toLowerCase());
			if (personId != null) {
				builder.put(email, personId);
			}
		}
		return builder.build();
	}

	@Override
	public List<PersonId> getAllDeactivatedPersonIdsForTenantId(TenantId tenantId, int offset, int limit) {
		// Paged like getAllPersonIds, restricted to the given tenant;
		// getAllDeactivatedPersonCountForTenantId below gives the total for the same tenant.
		return wrappedQueryForList(_sqlMapper, NAMESPACE + "getAllDeactivatedPersonIdsForTenantId", ImmutableMap.of(
				"offset", offset, "limit", limit, "tenantId", tenantId));
	}

	@Override
	public int getAllDeactivatedPersonCountForTenantId(TenantId tenantId) {
		final Integer result = (Integer) wrappedQueryForObject(_sqlMapper, NAMESPACE + "getAllDeactivatedPersonCountForTenantId",
				ImmutableMap.of("tenantId", tenantId));
		return Numbers.intValue(result);
	}
}
