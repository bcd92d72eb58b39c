/*
 * Drains the database-backed search index queue in batches, sends the entries to the search
 * service, and fills the queue again for full imports. updateSearchIndex loops until a fetch
 * returns nothing. Each pass fetches a batch using the configured fetch size and a cutoff of now
 * minus the configured in-process minutes, then reports dequeue statistics and indexes the
 * distinct entries. Afterwards it either deletes the processed rows and their duplicates, or,
 * after a permission service failure, clears their in-progress flag and backs off. fullImport
 * optionally clears the index for the filter types, purges queued entries of those types and then
 * re-enqueues them through a visitor.
 */
package de.braretix.onx.searchnew.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.common.clock.Clock;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.monitoring.business.QueueStatisticsService;
import de.braretix.onx.monitoring.business.model.QueueName;
import de.braretix.onx.searchnew.business.CommonSearchService;
import de.braretix.onx.searchnew.business.SearchIndexService;
import de.braretix.onx.searchnew.business.data.SearchIndexTypesToDeleteVisitor;
import de.braretix.onx.searchnew.business.model.SearchIndexType;
import de.braretix.onx.searchnew.integration.persistence.SearchIndexQueueDAO;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeVisitor;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.server.model.DBSearchIndexQueueEntry;
import de.braretix.permission.client.rest.PermissionRequestFailedExeception;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implements the service with the search queue.
 */
@Service("searchIndexService")
public class SearchIndexServiceImpl implements SearchIndexService
{
	private static final Logger LOG = LoggerFactory.getLogger(SearchIndexServiceImpl.class);
	
	/**
	 * Upper bound for the back-off sleep after repeated permission failures; it also stops the
	 * doubling in sleepTime from growing without limit.
	 */
	private static final long MAX_WAIT_ON_ERROR_MILLIS = TimeUnit.MINUTES.toMillis(5);
	/**
	 * First back-off step; sleepTime doubles it for each further consecutive failure.
	 */
	private static final long WAIT_ON_ERROR_MILLIS_STEP = TimeUnit.SECONDS.toMillis(1);

	@Autowired
	private SearchIndexQueueDAO _indexQueueDAO;
	
	@Autowired
	private CommonSearchService _searchService;
	
	@Autowired
	private Settings _settings;
	
	@Autowired
	private QueueStatisticsService _queueStatisticsService;
	
	@Autowired
	private Clock _clock;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void queueItemsForIndex(Set<DBSearchIndexQueueEntry> items)
	{
		_indexQueueDAO.create(items);
	}

	@Override
	public void updateSearchIndex()
	{
		// Counts consecutive permission failures and is reset only by a successful indexing; other
		// indexing errors neither raise nor reset it.
		int processErrorCount = 0;
		List<DBSearchIndexQueueEntry> entries;
		// After a permission failure the batch was not empty, so the loop fetches again right
		// after the sleep.
		do
		{
			final long startBatch = _clock.nowMillis();
			boolean skipEntryDeletion = false;
			entries = _indexQueueDAO.getEntries(
				_settings.getSearchIndexFetchSize(), 
				_clock.now().minusMinutes(_settings.getSearchIndexQueueMaxminutesInProcess()));
			// Captured once the batch is loaded and passed as the time cutoff to deleteDuplicates.
			final DateTime timeAfterLoadingBatch = _clock.now();
			
			if(!entries.isEmpty())
			{
				reportStatistics(entries);
				
				// the fetched list may contain duplicated entries
				final ImmutableSet<DBSearchIndexQueueEntry> distinctEntries = 
					ImmutableSet.copyOf(entries);
				
				LOG.info("Fetched {} entries ({} distinct) to index (took {} ms).", 
					entries.size(), 
					distinctEntries.size(), 
					_clock.now().getMillis() - startBatch);
				
				try
				{
					indexQueueEntries(distinctEntries);
					processErrorCount = 0;
				}
				catch (final PermissionRequestFailedExeception fail)
				{
					LOG.warn("Failed to index items from the search index queue, "
							+ "permission service request fail. "
							+ "Index entries will be kept and indexed again.", 
						fail);
					
					// Makes the finally block keep the rows in the queue instead of deleting them.
					skipEntryDeletion = true;
				}
				catch (final RuntimeException | SolrRequestException e)
				{
					// These errors leave skipEntryDeletion false, so the finally block still
					// deletes the batch and its entries are not retried.
					LOG.error("Failed to index the fetched items from the search index queue! "
							+ "Index of these items will be skipped!",
						e);
				}
				finally
				{
					if(skipEntryDeletion)
					{
						// Uses the ids of every fetched entry, duplicates included, so the whole
						// batch is released for a later fetch.
						_indexQueueDAO.removeInProgressFlag(FluentIterable.from(entries)
							.transform(Identifiables.toId())
							.toSet());
						
						try {
							// The counter is raised before the call, so the first failure sleeps
							// 1000 ms, the second 2000 ms and the third 4000 ms.
							Thread.sleep(sleepTime(++processErrorCount));
						} catch (InterruptedException e) {
							// Restores the interrupt flag; the loop itself continues.
							Thread.currentThread().interrupt();
						}
					}
					else
					{
						final long deleteStart = _clock.nowMillis();
						// Deletes by the id of every fetched row, not only the distinct ones, so
						// duplicate rows in the list are removed as well.
						int deleted = _indexQueueDAO.delete(
							FluentIterable.from(entries)
								.transform(Identifiables.toId())
								.toSet());
						int deletedDuplicated = deleteDuplicates(distinctEntries, timeAfterLoadingBatch);
						LOG.info("The processing of {} queue entries took {} ms "
								+ "({} processed entries deleted, {} duplicated entries deleted,"
								+ " deleting entries tooks {} ms).", 
							entries.size(), 
							_clock.nowMillis() - startBatch,
							deleted,
							deletedDuplicated,
							_clock.nowMillis() - deleteStart);
					}
				}
			}
		}
		while(entries.size() > 0);
	}

	/**
	 * Returns the step doubled errorCount - 1 times, capped at the maximum; errorCount 1 or less
	 * gives 1000 ms. For errorCount 10, the doubling reaches 256000 ms at i=8 and 512000 ms at
	 * i=9, which exceeds 300000, so 300000 ms is returned.
	 */
	private static long sleepTime(int errorCount) {
		long current = WAIT_ON_ERROR_MILLIS_STEP;
		for(int i=1; i<errorCount; i++) {
			current += current;
			if(current > MAX_WAIT_ON_ERROR_MILLIS) {
				return MAX_WAIT_ON_ERROR_MILLIS;
			}
		}
		return current;
	}

	/**
	 * Groups the distinct entries by index type into item ids and expands each type through
	 * SearchIndexTypesToDeleteVisitor into the types whose queue rows it also covers. The
	 * resulting type-to-ids multimap is then passed to a single deleteEntriesOlderThan call with
	 * the load-time cutoff. When there are many ALL entries, their ids are deleted in a separate
	 * call that takes only the id set, and those ids are removed from every other type's list. The
	 * return value is the sum of both delete counts.
	 */
	@Override
	public int deleteDuplicates(Set<DBSearchIndexQueueEntry> distinctEntries,
			final DateTime timeAfterLoadingBatch) {
		final ImmutableSetMultimap<SearchIndexType, ItemId> current =
			distinctEntries.stream()
				.collect(ImmutableSetMultimap
						.toImmutableSetMultimap(
							DBSearchIndexQueueEntry::getIndexType,
								DBSearchIndexQueueEntry::getItemId));
		
		final ImmutableSet<ItemId> allEntries = current.get(SearchIndexType.ALL);
		
		// with many ALL entries, those are deleted on their own and left out
		// of the deletion for the other index types
		final boolean deletedAllSeperately = allEntries.size() >= 5;
		
		final ImmutableSetMultimap.Builder<SearchIndexType, ItemId> toDelete = 
			ImmutableSetMultimap.builder();
		
		for (final Map.Entry<SearchIndexType, Collection<ItemId>> entry : current.asMap()
				.entrySet()) {
			final SearchIndexType indexType = entry.getKey();

			if (deletedAllSeperately && indexType == SearchIndexType.ALL) {
				continue;
			}
			
			final Iterable<ItemId> ids;
			if (deletedAllSeperately) {
				ids = FluentIterable.from(entry.getValue())
					.filter(Predicates.not
							(Predicates.in(allEntries)));
			} else {
				ids = entry.getValue();
			}
			// One index type can map to several types, and each of them receives the same ids.
			for(final SearchIndexType type : SearchIndexTypesToDeleteVisitor.getTypesToDelete(indexType)) {
				toDelete.putAll(type, ids);
			}
		}

		int deletedEntriesCount = 0;
		
		if (deletedAllSeperately) {
			deletedEntriesCount += _indexQueueDAO.deleteEntriesOlderThan(
				allEntries,
				timeAfterLoadingBatch);
		}
		
		deletedEntriesCount += _indexQueueDAO.deleteEntriesOlderThan(toDelete.build(), timeAfterLoadingBatch);
		return deletedEntriesCount;
	}

	/**
	 * Collects the creation time of each fetched entry, duplicates included because this runs
	 * before deduplication, and reports them as dequeued from the search index queue.
	 */
	private void reportStatistics(@Nonnull final List<DBSearchIndexQueueEntry> entries)
	{
		final ImmutableList<DateTime> timestamps = FluentIterable.from(entries)
			.transform(new Function<DBSearchIndexQueueEntry, DateTime>()
			{

				@Override
				public DateTime apply(final DBSearchIndexQueueEntry input)
				{
					return new DateTime(input.getCreatedAt());
				}
			})
			.toList();

		_queueStatisticsService.itemsDequeued(QueueName.SEARCH_INDEX, timestamps);
	}
	
	/**
	 * Builds a searchable-id-to-index-types multimap so that one searchable queued for several
	 * types is a single key with all its types, and hands it to the search service in one call.
	 */
	private void indexQueueEntries(@Nonnull final ImmutableSet<DBSearchIndexQueueEntry> entries)
		throws SolrRequestException
	{
		LOG.info("Processing index queue entries...");
		
		final ImmutableSetMultimap<SearchableId, SearchIndexType> entriesMultimap = 
			entries.stream()
				.collect(ImmutableSetMultimap.toImmutableSetMultimap(
						DBSearchIndexQueueEntry::getSearchableId, 
						DBSearchIndexQueueEntry::getIndexType));
		
		_searchService.updateIndexOf(entriesMultimap, true);

		LOG.info("Processing index queue finish!");
	}
	
	/**
	 * The steps run in this order: clear the index if asked, purge the queue for these types, then
	 * enqueue. Profiles and microblogs are inserted as soon as they are visited, while entity
	 * types are collected and inserted in one call at the end, which runs even when no entity type
	 * was collected.
	 */
	@Override
	public void fullImport(final Set<FilterType> filterTypes, final boolean deleteFirst)
		throws ServiceException
	{
		// first delete all entries of the corresponding filterTypes from the search index
		if (deleteFirst)
		{
			_searchService.deleteFromSearchIndex(filterTypes);
		}

		deleteEntriesOfTypeFromQueue(filterTypes);

		final ImmutableSet.Builder<EntityType> entityTypes = ImmutableSet.builder();
		
		final FilterTypeVisitor<Optional<Void>> indexQueueVisitor = new FilterTypeVisitor<Optional<Void>>()
		{
			@Override
			public Optional<Void> visitDefault()
			{
				return Optional.absent();
			}

			@Override
			public Optional<Void> visitAll()
			{
				// ALL stands for every other filter type; those already chosen are visited by the loop.
				for (final FilterType type : _searchService.getAllFilterTypes())
				{
					// Skipping ALL keeps visitAll from recursing into itself.
					if (type != StaticFilterType.ALL && !filterTypes.contains(type))
					{
						type.accept(this);
					}
				}
				return Optional.absent();
			}

			@Override
			public Optional<Void> visitProfiles()
			{
				_indexQueueDAO.insertAllProfiles();
				return Optional.absent();
			}

			@Override
			public Optional<Void> visitEntity(final EntityType entityType)
			{
				entityTypes.add(entityType);
				return Optional.absent();
			}

			@Override
			public Optional<Void> visitMicroblogs()
			{
				_indexQueueDAO.insertAllMicroblogs();
				return Optional.absent();
			}
		};
		
		for (final FilterType type : filterTypes)
		{
			type.accept(indexQueueVisitor);
		}
		
		_indexQueueDAO.insertEntriesForEntityType(entityTypes.build());
	}

	/**
	 * Translates the filter types into item types and entity types and removes queued rows of
	 * both. Both deletes run even when their sets are empty.
	 */
	private void deleteEntriesOfTypeFromQueue(@Nonnull final Set<FilterType> filterTypes)
	{
		final ImmutableSet.Builder<ItemType> itemTypeBuilder = ImmutableSet.builder();
		final ImmutableSet.Builder<EntityType> entityTypeBuilder = ImmutableSet.builder();
		for (final FilterType filterType : filterTypes)
		{
			filterType.accept(new FilterTypeVisitor<Optional<Void>>()
			{
				@Override
				@Nonnull
				public Optional<Void> visitDefault()
				{
					return Optional.absent();
				}

				@Override
				public Optional<Void> visitAll()
				{
					// delete all
					itemTypeBuilder.addAll(ImmutableSet.copyOf(ItemType.values()));
					return Optional.absent();
				}

				@Override
				public Optional<Void> visitNewsPosts()
				{
					itemTypeBuilder.add(ItemType.POST);
					return Optional.absent();
				}

				@Override
				public Optional<Void> visitProfiles()
				{
					itemTypeBuilder.add(ItemType.PROFILE);
					return Optional.absent();
				}

				@Override
				public Optional<Void> visitEntity(final EntityType entityType)
				{
					entityTypeBuilder.add(entityType);
					return Optional.absent();
				}

				@Override
				public Optional<Void> visitMicroblogs()
				{
					itemTypeBuilder.add(ItemType.WORKSTREAM_MESSAGE);
					return Optional.absent();
				}
			});
		}
		_indexQueueDAO.deleteByItemType(itemTypeBuilder.build());
		_indexQueueDAO.deleteByEntityType(entityTypeBuilder.build());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getQueueSize()
	{
		return _indexQueueDAO.getQueueSize();
	}
}
