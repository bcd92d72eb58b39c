/*
 * Stores and drains the search index queue with iBatis statements in the SearchIndexQueue
 * namespace. Writers add single entries in batches, or queue whole populations (profiles,
 * microblogs, entity types) with index type ALL through insert-select statements. The indexer
 * claims entries with getEntries, then deletes the processed ids or clears their in-progress flag
 * to release them. A claim stamps rows with a random lock id and reads back only the rows carrying
 * that id. Bulk id operations go through partitioned calls, so large sets run as several
 * statements.
 */
package de.braretix.onx.searchnew.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.common.clock.Clock;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.business.model.SearchIndexType;
import de.braretix.onx.searchnew.integration.persistence.SearchIndexQueueDAO;
import de.braretix.onx.searchnew.shared.server.model.DBSearchIndexQueueEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

/**
 * iBatis implementation of the search index queue (namespace SearchIndexQueue, table search_index_queue).
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisSearchIndexQueueDAO implements SearchIndexQueueDAO {

  private static final String NAMESPACE = "SearchIndexQueue.";

  private final SqlMapClient _sqlMapper;

  /**
   * Every createdAt and inProgressSince written comes from this clock, not from the system time.
   */
  private final Clock _clock;

  /**
   * Source of the lock ids that getEntries stamps on the rows it claims.
   */
  private final Random _random = new Random();

  @Autowired
  public IbatisSearchIndexQueueDAO(@Qualifier("sqlMapClient") final SqlMapClient sqlMapper, final Clock clock) {
    _sqlMapper = sqlMapper;
    _clock = clock;
  }

  @Override
  public void create(final Set<DBSearchIndexQueueEntry> entries) {
    // An empty set returns before the clock is read or a batch is started.
    if (entries.isEmpty()) {
      return;
    }
    // One timestamp for the whole call, so all entries of a call share the createdAt that
    // deleteEntriesOlderThan later compares against.
    final java.util.Date now = _clock.nowDate();
    // Copies the set into a list for batch execution in chunks of the default size; the item type
    // comes from the entry's item id, and the index type is stored by enum name.
    IbatisDAOUtil.executeInBatch(_sqlMapper, new ArrayList<>(entries), IbatisDAOUtil.DEFAULT_BATCH_SIZE,
        (client, entry) -> client.insert(NAMESPACE + "insert", ImmutableMap.of(
            "itemId", entry.getItemIdString(),
            "itemType", entry.getItemId().getType().name(),
            "indexType", entry.getIndexType().name(),
            "createdAt", now)));
  }

  @Override
  public List<DBSearchIndexQueueEntry> getEntries(final int fetchSize, final DateTime inProgressBefore) {
    // A fresh random id per call marks which rows this call claims.
    final Long lockId = Long.valueOf(_random.nextLong());
    // Claims up to fetchSize rows that are free or were marked in progress before
    // inProgressBefore, stamping them with lockId and now. The select must run after this update.
    // For example, fetchSize 100 with 30 eligible rows returns 30 entries.
    IbatisDAOUtil.wrappedUpdate(_sqlMapper, NAMESPACE + "markNextEntries", ImmutableMap.of(
        "count", Integer.valueOf(fetchSize),
        "lockId", lockId,
        "inProgressSince", _clock.nowDate(),
        "inProgressBefore", inProgressBefore.toDate()));
    return IbatisDAOUtil.wrappedQueryForList(_sqlMapper, NAMESPACE + "selectEntriesByLockId", lockId);
  }

  @Override
  public void removeInProgressFlag(final Set<Long> ids) {
    // The ids are split into partitions, and each chunk is sent as an iBatis list under the key
    // ids.
    IbatisDAOUtil.wrappedPartitionUpdate(_sqlMapper, NAMESPACE + "removeInProgressFlag", ids, idsParameter());
  }

  @Override
  public int delete(final Set<Long> ids) {
    return IbatisDAOUtil.wrappedPartitionDelete(_sqlMapper, NAMESPACE + "deleteByIds", ids, idsParameter());
  }

  @Override
  public int deleteEntriesOlderThan(final Set<ItemId> itemIds, final DateTime createdBefore) {
    return IbatisDAOUtil.wrappedPartitionDelete(_sqlMapper, NAMESPACE + "deleteByItemIdsOlderThan", itemIds,
        itemIdsParameter(null, createdBefore));
  }

  @Override
  public int deleteEntriesOlderThan(final SetMultimap<SearchIndexType, ItemId> itemIdsByIndexType, final DateTime createdBefore) {
    // Sums the counts over the index types. For example, {ALL: [a, b], PATH: [c]} runs the
    // statement at least once per key and adds the results.
    int deleted = 0;
    for (final Map.Entry<SearchIndexType, Collection<ItemId>> entry : itemIdsByIndexType.asMap().entrySet()) {
      // asMap gives a Collection per key, and the copy turns it into the Set the partitioned call
      // takes.
      deleted += IbatisDAOUtil.wrappedPartitionDelete(_sqlMapper, NAMESPACE + "deleteByIndexTypeAndItemIdsOlderThan",
          ImmutableSet.copyOf(entry.getValue()), itemIdsParameter(entry.getKey(), createdBefore));
    }
    return deleted;
  }

  @Override
  public void insertAllProfiles() {
    // The insert-select queues rows with index type ALL and the current time taken from
    // fullIndexParameter.
    IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "insertAllProfiles", fullIndexParameter());
  }

  @Override
  public void insertAllMicroblogs() {
    IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "insertAllMicroblogs", fullIndexParameter());
  }

  @Override
  public void insertEntriesForEntityType(final Set<EntityType> entityTypes) {
    // An empty set returns without running the statement.
    if (entityTypes.isEmpty()) {
      return;
    }
    // fullIndexParameter returns a mutable HashMap, so the entity type names can be added to it.
    final Map<String, Object> params = fullIndexParameter();
    params.put("entityTypes", names(entityTypes, EntityType::name));
    IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "insertEntriesForEntityTypes", params);
  }

  @Override
  public void deleteByItemType(final Set<ItemType> itemTypes) {
    // Nothing runs for an empty set; the same applies to deleteByEntityType.
    if (!itemTypes.isEmpty()) {
      IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + "deleteByItemTypes",
          ImmutableMap.of("itemTypes", names(itemTypes, ItemType::name)));
    }
  }

  @Override
  public void deleteByEntityType(final Set<EntityType> entityTypes) {
    if (!entityTypes.isEmpty()) {
      IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + "deleteByEntityTypes",
          ImmutableMap.of("entityTypes", names(entityTypes, EntityType::name)));
    }
  }

  @Override
  public long getQueueSize() {
    final Number size = IbatisDAOUtil.wrappedQueryForObject(_sqlMapper, NAMESPACE + "selectQueueSize");
    // A null count result is reported as 0.
    return size != null ? size.longValue() : 0L;
  }

  @Nonnull
  private Map<String, Object> fullIndexParameter() {
    // A new mutable map on each call, with the current time taken at that moment.
    final Map<String, Object> params = new HashMap<>();
    params.put("indexType", SearchIndexType.ALL.name());
    params.put("createdAt", _clock.nowDate());
    return params;
  }

  @Nonnull
  private static Function<Iterable<? extends Long>, Map<String, ?>> idsParameter() {
    // Copies the chunk into a set and converts it to the list form iBatis expects.
    return ids -> ImmutableMap.of("ids", IbatisDAOUtil.toIbatisList(ImmutableSet.copyOf(ids)));
  }

  @Nonnull
  private static Function<Iterable<? extends ItemId>, Map<String, ?>> itemIdsParameter(final SearchIndexType indexType,
      final DateTime createdBefore) {
    return itemIds -> {
      final Map<String, Object> params = new HashMap<>();
      params.put("itemIds", names(itemIds, ItemId::asString));
      params.put("createdBefore", createdBefore.toDate());
      if (indexType != null) {
        params.put("indexType", indexType.name());
      }
      return params;
    };
  }

  @Nonnull
  private static <T> List<String> names(final Iterable<? extends T> values, final Function<? super T, String> toName) {
    // Maps each value through toName and copies the result into a mutable ArrayList.
    return new ArrayList<>(FluentIterable.from(values).transform(toName).toList());
  }
}
