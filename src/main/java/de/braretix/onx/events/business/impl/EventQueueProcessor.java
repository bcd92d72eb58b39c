/*
 * Drains a database-backed event queue in batches until a fetch returns nothing. Each batch is
 * reported to queue statistics, reduced to distinct rows, grouped into item-id sets per event
 * type, and handed type by type to a callback from the caller. The fetched rows are deleted
 * afterwards whether or not the callback succeeded. No state is kept between calls beyond the
 * collaborators and the queue name.
 */
package de.braretix.onx.events.business.impl;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;

import de.braretix.common.clock.Clock;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.events.integration.persistence.EventQueueDAO;
import de.braretix.onx.events.shared.server.model.DBUpdateEvent;
import de.braretix.onx.events.shared.server.model.UpdateEventType;
import de.braretix.onx.monitoring.business.QueueStatisticsService;
import de.braretix.onx.monitoring.business.model.QueueName;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes update events of a certain queue.
 */
@ParametersAreNonnullByDefault
public class EventQueueProcessor {

	private static final Logger LOG = LoggerFactory.getLogger(EventQueueProcessor.class);
	private final Clock _clock;
	private final EventQueueDAO _dao;
	private final QueueStatisticsService _queueStatisticsService;
	private final QueueName _queueName;

	public EventQueueProcessor(
		final EventQueueDAO dao,
		final Clock clock,
		final QueueStatisticsService queueStatisticsService,
		final QueueName queueName) {
		_clock = clock;
		_dao = dao;
		_queueStatisticsService = queueStatisticsService;
		_queueName = queueName;
	}

	/**
	 * The loop ends only when getEvents returns an empty list. Because every batch is deleted in
	 * the finally block, a failing callback cannot make the same rows return forever.
	 */
	public void processEvents(final int fetchSize, final EventQueueProcessingCallback callback) {
		List<DBUpdateEvent> entries;
		// do this in a loop, until the queue returns no more entries
		do {
			final long startBatch = _clock.nowMillis();
			entries = _dao.getEvents(fetchSize);
			// Read after the fetch; this time is the cut-off passed to deleteEntriesOlderThan.
			final DateTime timeAfterLoadingBatch = _clock.now();
			if (!entries.isEmpty()) {
				reportStatistics(entries);
				// Duplicate rows collapse according to DBUpdateEvent equality; the log shows both
				// counts, for example 50 fetched and 30 distinct.
				final ImmutableSet<DBUpdateEvent> distinctEntries = ImmutableSet.copyOf(entries);
				LOG.info(
					"Queue {}: Fetched {} entries ({} distinct) to process (took {} ms).",
					_queueName.name(),
					entries.size(),
					distinctEntries.size(),
					_clock.nowMillis() - startBatch);

				try {
					processEvents(distinctEntries, callback);
				} catch (final RuntimeException e) {
					// it doesn't make any sense to reprocess the elements here since we have no guarantee any processor
					// would properly handle all elements below in case an issue occurs.
					// Therefore, we skip the failed work...
					LOG.error(
						String.format(
							"Queue %s: Failed to process events. We will skip them!",
							_queueName.name()),
						e);
				} finally {
					// remove the fetched entries and their older duplicates, also when processing failed
					_dao.delete(entries);
					_dao.deleteEntriesOlderThan(distinctEntries, timeAfterLoadingBatch);
				}
			}
		} while (entries.size() > 0);
	}

	private void processEvents(
		final ImmutableSet<DBUpdateEvent> events,
		final EventQueueProcessingCallback callback) {
		// Groups item ids by type, and the set multimap drops repeats within a type. For example,
		// (ENTITY_UPDATED, a), (ENTITY_UPDATED, b) and (PROFILE_UPDATED, a) become ENTITY_UPDATED
		// to {a, b} and PROFILE_UPDATED to {a}.
		final ImmutableSetMultimap<UpdateEventType, ItemId> eventsByType = events.stream()
			.collect(ImmutableSetMultimap
				.toImmutableSetMultimap(DBUpdateEvent::getEventType, DBUpdateEvent::getItemId));

		// transformValues gives a lazy view, so each copy is made only when forEach reaches that
		// type, and the callback gets an ImmutableSet.
		final Map<UpdateEventType, ImmutableSet<ItemId>> asMap =
			Maps.transformValues(eventsByType.asMap(), values -> ImmutableSet.copyOf((Iterable<ItemId>) values));

		// A RuntimeException from the callback skips the remaining types of this batch and reaches
		// the catch in the loop above.
		asMap.forEach(callback::processEventsOfType);
	}

	private void reportStatistics(final List<DBUpdateEvent> entries) {
		// Timestamps are taken from every fetched row, duplicates included, so statistics count
		// every row removed from the queue.
		final ImmutableList<DateTime> timestamps = FluentIterable.from(entries).transform(new Function<DBUpdateEvent, DateTime>() {
			@Override
			public DateTime apply(final DBUpdateEvent input) {
				return new DateTime(input.getCreatedAt());
			}
		}).toList();

		_queueStatisticsService.itemsDequeued(_queueName, timestamps);
	}

	/**
	 * Called once per event type present in a batch, with that type's distinct item ids.
	 */
	@ParametersAreNonnullByDefault
	@FunctionalInterface
	public static interface EventQueueProcessingCallback {

		void processEventsOfType(
			UpdateEventType type,
			Set<ItemId> itemIds);
	}

}
