/*
 * Stores and reads item visibility events through iBATIS mapped statements in the
 * "ItemVisibilityEvent" namespace. Some calls go through an IbatisStatementBuilder and others
 * through IbatisDAOUtil with a prefixed statement id. Writers add one event per item or fan an
 * event out to an entity's members. fetchNextEvents claims a batch of rows under a random lock id
 * and reads back only rows carrying that id. unlockStuckEvents and the delete methods manage the
 * queue afterwards.
 */
package de.braretix.onx.visibility.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.SetMultimap;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.visibility.integration.persistence.ItemVisibilityEventDAO;
import de.braretix.onx.visibility.shared.model.db.DBItemVisibilityEvent;
import de.braretix.onx.visibility.shared.model.db.ItemVisibilityEventId;
import de.braretix.onx.visibility.shared.server.model.VisibilityEventType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Repository
@ParametersAreNonnullByDefault
public class IbatisItemVisibilityEventDAO implements ItemVisibilityEventDAO {

	/**
	 * Prefix for statement ids passed directly to IbatisDAOUtil; the statement builder is created
	 * with the same name, without the dot.
	 */
	private static final String NAMESPACE = "ItemVisibilityEvent.";

	private final SqlMapClient _sqlMapper;

	private final TransactionHelper _transactionHelper;

	/**
	 * Supplies the lock ids that fetchNextEvents writes onto the rows it claims.
	 */
	private final Random _random = new Random();

	private final IbatisStatementBuilder _statementBuilder;

	/**
	 * Field-injected, so it is set only after construction; every timestamp written here comes
	 * from it.
	 */
	@Autowired
	private Clock _clock;

	/**
	 * Number of member event ids inserted per statement.
	 */
	private static final int PARTITION_SIZE_FOR_INSERT = 1000;

	@Autowired
	public IbatisItemVisibilityEventDAO(@Qualifier("sqlMapClient") SqlMapClient sqlMapper,
			TransactionHelper transactionHelper, StatementBuilderFactory statementBuilderFactory) {
		_sqlMapper = sqlMapper;
		_transactionHelper = transactionHelper;
		_statementBuilder = statementBuilderFactory.ibatistStatementBuilder("ItemVisibilityEvent");
	}

	/**
	 * Writes one event row for the item with the given types; an empty list gives an event with no
	 * types, which is how insertNewEmptyEvent works.
	 */
	private void insertNewEvent(final GlobalId itemId, final ArrayList<VisibilityEventType> eventTypes) {
		_statementBuilder.insert("insertEvent")
				.param("itemId", itemId, "eventTypes", eventTypes);
	}

	@Override
	public void insertNewEmptyEvent(GlobalId itemId) {
		insertNewEvent(itemId, new ArrayList<>());
	}

	@Override
	public void insertNewEvents(final SetMultimap<? extends GlobalId, VisibilityEventType> newEvents) {
		_statementBuilder.batch(new IbatisStatementBuilder.BatchCallback() {
			@Override
			public void execute(SqlMapClient sqlMapClient) {
				// Each distinct key becomes one insertEvent call carrying all its types, so two
				// items with five types in total give two inserts, not five.
				for (Map.Entry<? extends GlobalId, Collection<VisibilityEventType>> e : newEvents.asMap().entrySet()) {
					insertNewEvent(e.getKey(), new ArrayList<>(e.getValue()));
				}
			}
		});
	}

	@Override
	public void insertNewEventsForMembersOfEntity(final EntityId entityId, final VisibilityEventType eventType) {
		_transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				// Fetches the event ids of this entity's members that hold one of the roles in
				// EntityMemberRoles.HAS_MEMBER_RIGHTS.
				List<Object> memberEventIds = IbatisDAOUtil
						.wrappedQueryForImmutableList(_sqlMapper, NAMESPACE + "getMemberEventIds",
								ImmutableMap.of("entityId", entityId, "roles",
										IbatisDAOUtil.toIbatisList(EntityMemberRoles.HAS_MEMBER_RIGHTS)));
				if (CollectionUtil.isEmpty(memberEventIds)) {
					return;
				}
				// With 2500 ids this yields partitions of 1000, 1000 and 500, so no single insert
				// carries more than 1000 ids.
				Iterable<List<Object>> memberEventIdsPartitions = Iterables.partition(memberEventIds,
						PARTITION_SIZE_FOR_INSERT);
				// In each partition the event rows are inserted before their event types, and all
				// partitions run inside the one transaction callback.
				for (List<Object> memberEventIdsPartition : memberEventIdsPartitions) {
					{
						// insert events for all members
						IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "insertEventsForMembers",
								ImmutableMap.of("memberEventIds", memberEventIdsPartition, "itemType",
										ItemType.PROFILE.name(), "createDate", _clock.nowDate()));
					}
					{
						// insert event types for all members
						IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "insertEventTypesForMembers",
								ImmutableMap.of("memberEventIds", memberEventIdsPartition, "eventType", eventType));
					}
				}
			}
		});
	}

	@Override
	public ImmutableList<DBItemVisibilityEvent> fetchNextEvents(int itemCount) {
		// The update tags up to itemCount rows with this lock id, and the select then returns the
		// rows carrying that id.
		Long lockId = _random.nextLong();

		_statementBuilder.update("markNextEventItemIds").param("count", itemCount, "lockId", lockId, "modifiedAt", _clock.nowDate());
		return _statementBuilder.select("selectEventsByLockId").param(lockId).asList();
	}

	@Override
	public void deleteByIds(Set<ItemVisibilityEventId> ids) {
		// Deletes in partitions, turning each id into iBATIS list form with IDS_TO_IBATIS_LIST.
		IbatisDAOUtil.wrappedPartitionDelete(_sqlMapper, NAMESPACE + "deleteByIds", ids, IbatisDAOUtil.IDS_TO_IBATIS_LIST);
	}

	@Override
	public void deleteAllEvents() {
		_transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				// Events are deleted first and the queue second, both inside one transaction
				// callback.
				IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + "deleteAllEvents");
				IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + "deleteQueue");
			}
		});
	}

	@Override
	public void insertForAllEntities() {
		IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "insertForAllEntities",
				ImmutableMap.of("itemType", ItemType.ENTITY, "createDate", _clock.nowDate()));
	}

	@Override
	public void unlockStuckEvents(long minProgressDuration) {
		// The cut-off is now minus minProgressDuration; a duration of 0 gives the current instant,
		// and larger values move it further back.
		Date maxProgressDate = _clock.now().minus(minProgressDuration).toDate();
		IbatisDAOUtil.wrappedUpdate(_sqlMapper, NAMESPACE + "unlockStuckEvents",
				ImmutableMap.of("maxProgressDate", maxProgressDate, "modifyDate", _clock.nowDate()));
	}

	@Override
	public int getQueueSize() {
		Integer size = (Integer) IbatisDAOUtil.wrappedQueryForObject(_sqlMapper, NAMESPACE + "getQueueSize");
		// A null result is reported as an empty queue, 0.
		return size != null ? size : 0;
	}

}
