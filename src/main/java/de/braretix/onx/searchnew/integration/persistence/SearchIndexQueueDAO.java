package de.braretix.onx.searchnew.integration.persistence;

import com.google.common.collect.SetMultimap;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.business.model.SearchIndexType;
import de.braretix.onx.searchnew.shared.server.model.DBSearchIndexQueueEntry;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * The search index queue: items waiting to be (re)indexed, each with the index type to rebuild.
 */
public interface SearchIndexQueueDAO {

  /**
   * Duplicates are dropped only as far as the Set removes equal entries within one call.
   */
  void create(@Nonnull Set<DBSearchIndexQueueEntry> entries);

  /**
   * Fetches up to the given number of entries that are not in progress (or whose processing started before
   * the given time, i.e. was abandoned) and marks them as in progress.
   */
  @Nonnull
  List<DBSearchIndexQueueEntry> getEntries(int fetchSize, @Nonnull DateTime inProgressBefore);

  /**
   * Makes the entries available for fetching again.
   */
  void removeInProgressFlag(@Nonnull Set<Long> ids);

  /**
   * @return the number of deleted entries
   */
  int delete(@Nonnull Set<Long> ids);

  /**
   * Deletes the entries of the items (of any index type) created before the given time.
   *
   * @return the number of deleted entries
   */
  int deleteEntriesOlderThan(@Nonnull Set<ItemId> itemIds, @Nonnull DateTime createdBefore);

  /**
   * Deletes the entries of the items with the index types created before the given time.
   *
   * @return the number of deleted entries
   */
  int deleteEntriesOlderThan(@Nonnull SetMultimap<SearchIndexType, ItemId> itemIdsByIndexType, @Nonnull DateTime createdBefore);

  /**
   * Queues all profiles of not deleted persons for a full index.
   */
  void insertAllProfiles();

  /**
   * Queues all workstream messages for a full index.
   */
  void insertAllMicroblogs();

  /**
   * Queues all entities of the given types for a full index.
   */
  void insertEntriesForEntityType(@Nonnull Set<EntityType> entityTypes);

  /**
   * Removes queued entries of these item types, whatever their index type.
   */
  void deleteByItemType(@Nonnull Set<ItemType> itemTypes);

  /**
   * Removes queued entries of these entity types, whatever their index type.
   */
  void deleteByEntityType(@Nonnull Set<EntityType> entityTypes);

  long getQueueSize();
}
