package de.braretix.onx.searchnew.business;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.server.model.DBSearchIndexQueueEntry;

import java.util.Set;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * Keeps the search index up to date through the search index queue.
 */
public interface SearchIndexService {

  /**
   * Queues the items for (re)indexing.
   */
  void queueItemsForIndex(@Nonnull Set<DBSearchIndexQueueEntry> items);

  /**
   * Indexes the queued items batch by batch until the queue is empty.
   */
  void updateSearchIndex();

  /**
   * Deletes the queue entries made redundant by the given processed entries that were created before the
   * given time.
   *
   * @return the number of deleted entries
   */
  int deleteDuplicates(@Nonnull Set<DBSearchIndexQueueEntry> distinctEntries, @Nonnull DateTime timeAfterLoadingBatch);

  /**
   * Queues all items of the given filter types for indexing, optionally deleting them from the index first.
   */
  void fullImport(@Nonnull Set<FilterType> filterTypes, boolean deleteFirst) throws ServiceException;

  /**
   * The number of entries in the queue.
   */
  long getQueueSize();
}
