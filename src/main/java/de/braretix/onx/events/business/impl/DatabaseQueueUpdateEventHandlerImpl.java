/*
 * Turns domain events from an event bus into rows of a database queue, and later drains that queue
 * in batches on the primary instance. Each @Subscribe handler maps one domain event to one or more
 * UpdateEvent objects and funnels them through onChange or onChanges. Those stamp the events with
 * one clock reading, map each to an UpdateEventType through the EventToTypeVisitor enum, and store
 * them in a single DAO call. processEvents hands fetching, grouping and deletion to an
 * EventQueueProcessor, and passes each type's item ids to every registered UpdateEventProcessor.
 * afterPropertiesSet must have run before processEvents, or nothing is processed and only an error
 * is logged.
 */
package de.braretix.onx.events.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.common.clock.Clock;
import de.braretix.onx.comments.business.events.CommentCreatedEvent;
import de.braretix.onx.comments.business.events.CommentUpdatedEvent;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.events.CommentDeletedEvent;
import de.braretix.onx.container.business.events.EntityAdminChangedEvent;
import de.braretix.onx.container.business.events.EntityComponentPositionsChangedEvent;
import de.braretix.onx.container.business.events.EntityDescriptionUpdatedEvent;
import de.braretix.onx.container.business.events.EntityMemberRolesChangedEvent;
import de.braretix.onx.container.business.events.EntityMembershipChangedEvent;
import de.braretix.onx.container.business.events.EntityNameUpdatedEvent;
import de.braretix.onx.container.business.events.EntityVersionArchivedEvent;
import de.braretix.onx.container.business.events.EntityVersionPublishedEvent;
import de.braretix.onx.container.business.events.EntityVersionStatusUpdateEvent;
import de.braretix.onx.container.business.events.ItemDeletedEvent;
import de.braretix.onx.container.business.events.WorkstreamModuleDeletedEvent;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.events.CommentParentUpdateEvent;
import de.braretix.onx.events.ContactUpdateEvent;
import de.braretix.onx.events.EntityAdminUpdateEvent;
import de.braretix.onx.events.EntityMemberUpdateEvent;
import de.braretix.onx.events.EntityNameUpdateEvent;
import de.braretix.onx.events.EntityParentUpdateEvent;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.events.EntityUpdateModifyDateEvent;
import de.braretix.onx.events.EntityVersionArchivedUpdateEvent;
import de.braretix.onx.events.EntityVersionPublishedUpdateEvent;
import de.braretix.onx.events.EntityVersionStatusUpdatedEvent;
import de.braretix.onx.events.EntityVisibilitiesUpdateEvent;
import de.braretix.onx.events.MicroblogUpdateEvent;
import de.braretix.onx.events.PersonActivatedEvent;
import de.braretix.onx.events.PersonBlockedStatusChangedEvent;
import de.braretix.onx.events.PersonDeactivatedEvent;
import de.braretix.onx.events.PersonModifyDateUpdateEvent;
import de.braretix.onx.events.PersonRolesChangedEvent;
import de.braretix.onx.events.PersonUpdateEvent;
import de.braretix.onx.events.PersonUpdatedEvent;
import de.braretix.onx.events.ProfileVisibilitiesChangedEvent;
import de.braretix.onx.events.ProfileVisibilitiesUpdateEvent;
import de.braretix.onx.events.SubscriberUpdateEvent;
import de.braretix.onx.events.UpdateEvent;
import de.braretix.onx.events.UpdateEventVisitor;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.events.business.UpdateEventProcessor;
import de.braretix.onx.events.integration.persistence.UpdateEventQueueDAO;
import de.braretix.onx.events.shared.server.model.DBUpdateEvent;
import de.braretix.onx.events.shared.server.model.UpdateEventType;
import de.braretix.onx.monitoring.business.QueueStatisticsService;
import de.braretix.onx.monitoring.business.model.QueueName;
import de.braretix.onx.multiwiki.business.events.MultiWikiVersionCreatedEvent;
import de.braretix.onx.person.business.events.NewContactEvent;
import de.braretix.onx.person.business.events.ProfileChangedEvent;
import de.braretix.onx.person.business.events.RemoveContactEvent;
import de.braretix.onx.server.business.ClusterConfiguration;
import de.braretix.onx.workstream.business.WorkstreamService;
import de.braretix.onx.workstream.business.event.MicroblogAttachmentDeletedEvent;
import de.braretix.onx.workstream.business.event.MicroblogPostingPublishedEvent;
import de.braretix.onx.workstream.business.event.MicroblogPostingUpdatedEvent;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.List;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.PostConstruct;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link UpdateEventHandler} that passes changes to the database,
 * that will later be read by a background process by {@link #processEvents()}.
 */
@Service("searchUpdateHandlerService")
@ParametersAreNonnullByDefault
public class DatabaseQueueUpdateEventHandlerImpl implements ServerEventHandler, UpdateEventHandler {

	private static final Logger LOG = LoggerFactory.getLogger(DatabaseQueueUpdateEventHandlerImpl.class);

	/**
	 * Batch size used by processEvents until setFetchSize replaces it.
	 */
	private static final int DEFAULT_FETCH_SIZE = 50;

	@Autowired
	private WorkstreamService _workstreamService;
	@Autowired
	private Set<UpdateEventProcessor> _updateEventProcessors;
	@Autowired
	private QueueStatisticsService _queueStatisticsService;
	@Autowired
	private UpdateEventQueueDAO _updateEventQueueDAO;
	@Autowired
	private Clock _clock;
	@Autowired
	private ClusterConfiguration _clusterConfiguration;
	@Autowired
	private Settings _settings;
	/**
	 * Not injected but built in afterPropertiesSet; it stays null until then, which processEvents
	 * checks before using it.
	 */
	private EventQueueProcessor _queueProcessor;

	/**
	 * Read on every processEvents call, so a value set through setFetchSize takes effect on the
	 * next run.
	 */
	private int _fetchSize = DEFAULT_FETCH_SIZE;

	public DatabaseQueueUpdateEventHandlerImpl() {
	}

	/**
	 * The test constructor fills the collaborators directly but does not create the queue
	 * processor; afterPropertiesSet must still be called before processEvents does any work.
	 */
	@VisibleForTesting
	DatabaseQueueUpdateEventHandlerImpl(
		final WorkstreamService workstreamService,
		final Set<UpdateEventProcessor> updateEventProcessors,
		final QueueStatisticsService queueStatisticsService,
		final UpdateEventQueueDAO updateEventQueueDAO,
		final Clock clock,
		final ClusterConfiguration clusterConfiguration,
		final Settings settings) {
		_workstreamService = workstreamService;
		_updateEventProcessors = updateEventProcessors;
		_queueStatisticsService = queueStatisticsService;
		_updateEventQueueDAO = updateEventQueueDAO;
		_clock = clock;
		_clusterConfiguration = clusterConfiguration;
		_settings = settings;
	}

	@PostConstruct
	public void afterPropertiesSet() {
		// The processor reads and deletes through the same DAO that onChanges writes to, and
		// reports dequeue statistics under the UPDATE_EVENT queue name.
		_queueProcessor = new EventQueueProcessor(
			_updateEventQueueDAO, _clock, _queueStatisticsService, QueueName.UPDATE_EVENT);
	}

	/**
	 * @param fetchSize the maximum number of items fetched from the queue in a batch before processing
	 * is called.
	 */
	public void setFetchSize(final int fetchSize) {
		// Stored without any check; the value goes unchanged to the DAO's getEvents on the next
		// run.
		_fetchSize = fetchSize;
	}

	@Override
	public void onChange(final UpdateEvent<?> updateEvent) {
		// Wraps the single event so every write goes through onChanges and its single DAO call.
		onChanges(ImmutableList.of(updateEvent));
	}

	@Override
	public void onChanges(final Iterable<? extends UpdateEvent<?>> updateEvents) {
		// The clock is read once, before mapping, so every row of one call shares the same
		// creation time.
		final DateTime now = _clock.now();
		// Nulls are dropped first because accept and getItemId would fail on them. The visitor
		// picks the stored type; for example, a MicroblogUpdateEvent is stored as
		// WORKSTREAM_UPDATED. toList materializes the lazy view, so the mapping runs here rather
		// than inside the DAO.
		final List<DBUpdateEvent> dbEvents = FluentIterable.from(updateEvents)
			.filter(Predicates.notNull())
			.transform(
				updateEvent -> DBUpdateEvent.createNew(
					updateEvent.accept(EventToTypeVisitor.INSTANCE),
					updateEvent.getItemId(),
					now))
			.toList();

		// All rows of the call are written as one batch; an input that is empty or all null still
		// reaches the DAO as an empty list.
		_updateEventQueueDAO.creates(dbEvents);
	}

	@Override
	public void processEvents() {
		// This check comes before anything else, so replica instances neither fetch nor delete
		// queue rows.
		if (!_clusterConfiguration.isPrimary()) {
			// Do nothing when executed on replica instance
			return;
		}
		if (_queueProcessor != null) {
			// The callback receives one event type with that type's distinct item ids from the
			// current batch.
			_queueProcessor.processEvents(_fetchSize, (type, itemIds) -> {
				LOG.info("Processing events of type {} ...", type);
				// Every processor is called with every type in the batch, in the iteration order
				// of the injected set.
				for (final UpdateEventProcessor processor : _updateEventProcessors) {
					// A RuntimeException from one processor is logged and the loop moves on, so
					// later processors still get the same type and ids. The failed ids are not
					// retried, because the queue processor deletes the fetched batch either way.
					try {
						processor.processEventsOfType(type, itemIds);
					} catch (final RuntimeException e) {
						// one exception might break all the processing, so catch general RuntimeExceptions
						// and continue with next processor
						LOG.error(String.format(
							"Error while processing events of type %s with update processor %s. "
								+ "Proccessing of these entries will be skipped for this processor and continued "
								+ "with next processor.",
							type,
							processor.getClass().getSimpleName()),
							e);

						// The id set goes only to debug output, which keeps the error entry short
						// for large batches.
						LOG.debug("Error occurred when processing item ids {} of type {}", itemIds, type);
					}
				}
				LOG.info("Processing events of type {} done.", type);
			});
		} else {
			// Reached only when afterPropertiesSet has not been called, for example after using
			// the test constructor alone.
			LOG.error("Can not process events, EventQueueProcessor is not set.");
		}
	}

	@Override
	public long getQueueSize() {
		return _updateEventQueueDAO.getQueueSize();
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onMultiWikiVersionCreated(final MultiWikiVersionCreatedEvent e) {
		onChange(new EntityUpdateEvent(e.getEntityId()));
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onMicroblogPostingSaved(final MicroblogPostingPublishedEvent e) {
		onChange(new MicroblogUpdateEvent(e.getWorkstreamMessageId()));
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onMicroblogPostingUpdated(final MicroblogPostingUpdatedEvent e) {
		onChange(new MicroblogUpdateEvent(e.getWorkstreamMessageId()));
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onCommentCreated(final CommentCreatedEvent e) {
		// A comment is queued through its parent's id, not its own id; handleUpdateComment decides
		// whether anything is written.
		handleUpdateComment(e.getComment().getParentId());
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onCommentUpdated(final CommentUpdatedEvent e) {
		handleUpdateComment(e.getParentId());
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onItemDeleted(final ItemDeletedEvent e) {
		final GlobalId id = e.getItemId();
		// The visitor dispatches on the kind of id. A message id queues a workstream update; a
		// comment id queues its parent only when the event is a CommentDeletedEvent, the only
		// subtype here that carries the comment; any other id queues nothing. The return values
		// are ignored.
		id.accept(new DefaultItemIdVisitor<Object>() {

			@Override
			public Object visitDefault(final ItemId globalId) {
				return this;
			}

			@Override
			public Object visit(final WorkstreamMessageId workstreamMessageId) {
				onChange(new MicroblogUpdateEvent(workstreamMessageId));
				return this;
			}

			@Override
			public Object visit(final CommentId commentId) {
				if (e instanceof CommentDeletedEvent) {
					handleUpdateComment(((CommentDeletedEvent)e).getComment().getParentId());
				}
				return this;
			}

		});
		// Whatever kind of id was deleted, it may also be a microblog attachment. The lookup maps
		// it to its entry so that the entry is queued again; when the id is not in the returned
		// map, get yields null and nothing is queued.
		final WorkstreamMessageId workstreamEntryId =
			_workstreamService.getMicroblogEntryIdsByAttachments(ImmutableSet.of(id)).get(id);
		if (workstreamEntryId != null) {
			onChange(new MicroblogUpdateEvent(workstreamEntryId));
		}
	}

	private void handleUpdateComment(final ItemId parentId) {
		// Parents that are not GlobalIds queue nothing, so those comments never reach the queue.
		if (parentId instanceof GlobalId) {
			onChange(new CommentParentUpdateEvent((GlobalId) parentId));
		}
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onWorkstreamModuleDeleted(final WorkstreamModuleDeletedEvent e) {
		// Any null returned by the transform function is dropped, and the whole set of deleted
		// microblogs is written in one DAO batch.
		onChanges(
			FluentIterable
				.from(e.getDeletedMicroblogs())
				.transform(MicroblogUpdateEvent.FROM_WORKSTREAM_MESSAGE_ID)
				.filter(Predicates.notNull()));
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onProfileVisibilitiesChanged(final ProfileVisibilitiesChangedEvent e) {
		onChange(new ProfileVisibilitiesUpdateEvent(e.getProfileId()));
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onNewContact(final NewContactEvent e) {
		handleContactUpdated(e.getAcceptorId(), e.getRequesterId());
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onRemoveContact(final RemoveContactEvent e) {
		handleContactUpdated(e.getPersonId(), e.getFriendId());
	}

	private void handleContactUpdated(final PersonId personId, final PersonId friendId) {
		// Both people get a contact event in one batch, then a profile event each in separate
		// writes: four rows across three DAO calls.
		onChanges(ImmutableList.of(
			new ContactUpdateEvent(personId.asProfileId()),
			new ContactUpdateEvent(friendId.asProfileId())));
		onChange(new PersonUpdateEvent(personId.asProfileId()));
		onChange(new PersonUpdateEvent(friendId.asProfileId()));
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onEntityVersionPublished(final EntityVersionPublishedEvent e) {
		// Even for a published event, only versions whose status reports published are queued.
		if (e.getVersion().getStatus().isPublished()) {
			onChange(new EntityVersionPublishedUpdateEvent(e.getVersion().getEntityId()));
		}
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onEntityVersionArchived(final EntityVersionArchivedEvent e) {
		onChange(new EntityVersionArchivedUpdateEvent(e.getVersion().getEntityId()));
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onEntityMembershipChanged(final EntityMembershipChangedEvent e) {
		onChange(new EntityMemberUpdateEvent(e.getEntityId()));
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onEntityMemberRolesChanged(final EntityMemberRolesChangedEvent e) {
		onChange(new EntityMemberUpdateEvent(e.getEntityId()));
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onEntityAdminChanged(final EntityAdminChangedEvent e) {
		onChange(new EntityAdminUpdateEvent(e.getEntityId()));
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onEntityDescriptionUpdate(final EntityDescriptionUpdatedEvent e) {
		onChange(new EntityUpdateEvent(e.getEntity().getId()));
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onEntityVersionStatusUpdate(final EntityVersionStatusUpdateEvent event) {
		onChange(new EntityVersionStatusUpdatedEvent(event.getVersion().getEntityId()));
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onEntityComponentPositionsChanged(final EntityComponentPositionsChangedEvent e) {
		onChange(new EntityUpdateEvent(e.getEntityId()));
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onEntityNameUpdated(final EntityNameUpdatedEvent e) {
		// Name changes are queued only while the index path setting is enabled; otherwise they are
		// dropped.
		if (_settings.isIndexPathEnabled()) {
			onChange(new EntityNameUpdateEvent(e.getEntityId()));
		}
	}

	/**
	 * Shared by the six person and profile handlers below; each queues a PROFILE_UPDATED row under
	 * the person's profile id.
	 */
	private void notifyPersonUpdate(final PersonId personId) {
		onChange(new PersonUpdateEvent(personId.asProfileId()));
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onPersonUpdatedEvent(final PersonUpdatedEvent event) {
		notifyPersonUpdate(event.getPersonId());
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onPersonActivatedEvent(final PersonActivatedEvent event) {
		notifyPersonUpdate(event.getPersonId());
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onPersonDeactivatedEvent(final PersonDeactivatedEvent event) {
		notifyPersonUpdate(event.getPersonId());
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onProfileChangedEvent(final ProfileChangedEvent event) {
		notifyPersonUpdate(event.getPersonId());
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onPersonBlockedEvent(final PersonBlockedStatusChangedEvent event) {
		notifyPersonUpdate(event.getPersonId());
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onPersonRolesChangedEvent(final PersonRolesChangedEvent event) {
		notifyPersonUpdate(event.getPersonId());
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onMicroblogAttachmentDeletedEvent(final MicroblogAttachmentDeletedEvent event) {
		onChange(new MicroblogUpdateEvent(event.getWorkstreamMessageId()));
	}

	/**
	 * A stateless enum singleton, so concurrent handlers can share it. Each visit method fixes the
	 * UpdateEventType stored for one UpdateEvent subtype, and the processors later receive events
	 * by these types.
	 */
	@ParametersAreNonnullByDefault
	private enum EventToTypeVisitor implements UpdateEventVisitor<UpdateEventType> {
		INSTANCE;

		@Override
		public UpdateEventType visitEntity(final EntityUpdateEvent event) {
			return UpdateEventType.ENTITY_UPDATED;
		}

		@Override
		public UpdateEventType visitPerson(final PersonUpdateEvent event) {
			return UpdateEventType.PROFILE_UPDATED;
		}

		@Override
		public UpdateEventType visitProfileVisibilities(final ProfileVisibilitiesUpdateEvent event) {
			return UpdateEventType.PROFILE_VISIBILITIES_UPDATED;
		}

		@Override
		public UpdateEventType visitEntityMember(final EntityMemberUpdateEvent event) {
			return UpdateEventType.ENTITY_MEMBERSHIP_UPDATED;
		}

		@Override
		public UpdateEventType visitEntityAdmin(final EntityAdminUpdateEvent event) {
			return UpdateEventType.ENTITY_ADMIN_UPDATED;
		}

		@Override
		public UpdateEventType visitEntityParent(final EntityParentUpdateEvent event) {
			// No handler in this class creates EntityParentUpdateEvent,
			// EntityVisibilitiesUpdateEvent, SubscriberUpdateEvent or the modify-date events.
			// Their mappings apply only to such events when they are passed directly to onChange
			// or onChanges.
			return UpdateEventType.ENTITY_PARENT_UPDATED;
		}

		@Override
		public UpdateEventType visitEntityName(final EntityNameUpdateEvent event) {
			return UpdateEventType.ENTITY_NAME_UPDATED;
		}

		@Override
		public UpdateEventType visitEntityVisibilities(final EntityVisibilitiesUpdateEvent event) {
			return UpdateEventType.ENTITY_VISIBILITIES_UPDATED;
		}

		@Override
		public UpdateEventType visitWorkstream(final MicroblogUpdateEvent event) {
			return UpdateEventType.WORKSTREAM_UPDATED;
		}

		@Override
		public UpdateEventType visitContact(final ContactUpdateEvent event) {
			return UpdateEventType.PROFILE_CONTACT_UPDATED;
		}

		@Override
		public UpdateEventType visitEntityVersionPublished(final EntityVersionPublishedUpdateEvent event) {
			return UpdateEventType.ENTITY_VERSION_PUBLISHED;
		}

		@Override
		public UpdateEventType visitEntityVersionArchived(final EntityVersionArchivedUpdateEvent event) {
			// The stored name differs from the event name: an archived version is queued as
			// ENTITY_ARCHIVED.
			return UpdateEventType.ENTITY_ARCHIVED;
		}

		@Override
		public UpdateEventType visitCommentParentUpdate(final CommentParentUpdateEvent event) {
			return UpdateEventType.COMMENT_PARENT_UPDATE;
		}

		@Override
		public UpdateEventType visitSubscriberUpdate(SubscriberUpdateEvent event) {
			return UpdateEventType.SUBSCRIBER_UPDATE;
		}

		@Override
		public UpdateEventType visitEntityVersionStatusUpdated(final EntityVersionStatusUpdatedEvent entityVersionStatusUpdatedEvent) {
			return UpdateEventType.ENTITY_VERSION_STATUS_UPDATED;
		}

		@Override
		public UpdateEventType visitEntityModifyDate(final EntityUpdateModifyDateEvent entityUpdateModifyDate) {
			return UpdateEventType.ENTITY_MODIFY_DATE_UPDATED;
		}

		@Override
		public UpdateEventType visitPersonModifyDate(final PersonModifyDateUpdateEvent personModifyDateUpdateEvent) {
			return UpdateEventType.PROFILE_MODIFY_DATE_UPDATED;
		}
	}

}
