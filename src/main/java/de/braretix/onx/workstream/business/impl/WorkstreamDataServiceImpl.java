/*
 * Stores, reads and deletes workstream messages and their attachment links through the DAO, and
 * caches the newest message date per entity in two Ehcache-backed accessors: one keyed by the
 * entity a message originates from ("direct") and one keyed by that entity's parents ("indirect").
 * Writes and deletes build an InvalidateNewestMessagesCallback only while polling is enabled in
 * the read config, and its afterCommit drops the affected keys from both caches. Any change to the
 * read config property flushes both caches entirely. Most other methods pass straight through to
 * the DAO.
 */
package de.braretix.onx.workstream.business.impl;

import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.superoperty.event.SuperopertyChangeListener;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.cache.AbstractMapLoadingCacheAccessor;
import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.visibility.integration.persistence.EntityParentsDAO;
import de.braretix.onx.workstream.business.WorkstreamDataService;
import de.braretix.onx.workstream.business.WorkstreamReadMonitor;
import de.braretix.onx.workstream.business.WorkstreamTypeAttributeValue;
import de.braretix.onx.workstream.integration.persistence.WorkstreamDAO;
import de.braretix.onx.workstream.integration.persistence.model.DBWorkstreamMessageAttachment;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterModel;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

@Service
public class WorkstreamDataServiceImpl implements WorkstreamDataService {

	/**
	 * Each constant's name is also its cache name, so renaming a constant points it at a different
	 * cache; every cache is capped at 2,000 elements.
	 */
	public enum WorkstreamEhcacheName implements EhCacheName {
		NEWEST_WORKSTREAM_DATE_DIRECT, NEWEST_WORKSTREAM_DATE_INDIRECT;

		@Override
		public String getCacheName() {
			return name();
		}

		@Override
		public int getMaxElements() {
			return 2_000;
		}
	}

	private static class NewestWorkstreamDateDirectCacheAccessor
			extends AbstractMapLoadingCacheAccessor<WorkstreamEhcacheName, EntityId, DateTime> {

		private final WorkstreamDAO _workstreamDAO;
		private final WorkstreamReadMonitor _workstreamReadMonitor;

		@ParametersAreNonnullByDefault
		NewestWorkstreamDateDirectCacheAccessor(final EhcacheClient cache, final WorkstreamDAO workstreamDAO,
				final WorkstreamReadMonitor workstreamReadMonitor) {
			super(cache, WorkstreamEhcacheName.NEWEST_WORKSTREAM_DATE_DIRECT);
			_workstreamDAO = workstreamDAO;
			_workstreamReadMonitor = workstreamReadMonitor;
		}

		/**
		 * Counts the call and the number of requested ids under the direct miss counters, then
		 * loads the newest direct date for each id from the DAO in one batch.
		 */
		@Override
		protected Map<? extends EntityId, ? extends DateTime> getFromDatabaseMulti(final Set<? extends EntityId> inputs) {
			_workstreamReadMonitor.count(WorkstreamReadMonitor.What.NEWEST_DIRECT_CACHE_MISS);
			_workstreamReadMonitor.count(WorkstreamReadMonitor.What.NEWEST_DIRECT_CACHE_MISS_PARAMS, inputs.size());
			return _workstreamDAO.getNewestWorkstreamDateDirect(inputs);
		}

		/**
		 * Only the numeric id forms the key string, so two EntityId objects with equal ids share
		 * one cache entry.
		 */
		@Override
		protected String keyToString(final EntityId key) {
			return Long.toString(key.getId());
		}
	}

	private static class NewestWorkstreamDateIndirectCacheAccessor
			extends AbstractMapLoadingCacheAccessor<WorkstreamEhcacheName, EntityId, DateTime> {

		private final WorkstreamDAO _workstreamDAO;
		private final WorkstreamReadMonitor _workstreamReadMonitor;

		@ParametersAreNonnullByDefault
		NewestWorkstreamDateIndirectCacheAccessor(final EhcacheClient cache, final WorkstreamDAO workstreamDAO,
				final WorkstreamReadMonitor workstreamReadMonitor) {
			super(cache, WorkstreamEhcacheName.NEWEST_WORKSTREAM_DATE_INDIRECT);
			_workstreamDAO = workstreamDAO;
			_workstreamReadMonitor = workstreamReadMonitor;
		}

		/**
		 * Same as the direct loader, but counts under the indirect miss counters and asks the DAO
		 * for the newest date among each entity's descendants' messages.
		 */
		@Override
		protected Map<? extends EntityId, ? extends DateTime> getFromDatabaseMulti(final Set<? extends EntityId> inputs) {
			_workstreamReadMonitor.count(WorkstreamReadMonitor.What.NEWEST_INDIRECT_CACHE_MISS);
			_workstreamReadMonitor.count(WorkstreamReadMonitor.What.NEWEST_INDIRECT_CACHE_MISS_PARAMS, inputs.size());
			return _workstreamDAO.getNewestWorkstreamDateIndirect(inputs);
		}

		@Override
		protected String keyToString(final EntityId key) {
			return Long.toString(key.getId());
		}

	}

	private final WorkstreamDAO _workstreamDAO;
	private final NewestWorkstreamDateDirectCacheAccessor _newestWorkstreamDateDirectCacheAccessor;
	private final NewestWorkstreamDateIndirectCacheAccessor _newestWorkstreamDateIndirectCacheAccessor;
	private final EntityParentsDAO _entityParentsDAO;
	private final WorkstreamReadMonitor _workstreamReadMonitor;
	private final Settings _settings;
	private final TransactionHelper _transactionHelper;

	@SuppressWarnings("SpringJavaAutowiringInspection")
	@ParametersAreNonnullByDefault
	@Autowired
	public WorkstreamDataServiceImpl(final EhcacheClient cache, final WorkstreamDAO workstreamDAO,
			final EntityParentsDAO entityParentsDAO, final WorkstreamReadMonitor workstreamReadMonitor,
			final Settings settings, final TransactionHelper transactionHelper) {
		_workstreamDAO = workstreamDAO;
		_entityParentsDAO = entityParentsDAO;
		_workstreamReadMonitor = workstreamReadMonitor;
		_settings = settings;
		// Both accessors share one EhcacheClient but use different cache names, so their entries
		// never mix.
		_newestWorkstreamDateDirectCacheAccessor = new NewestWorkstreamDateDirectCacheAccessor(cache, workstreamDAO,
				workstreamReadMonitor);
		_newestWorkstreamDateIndirectCacheAccessor = new NewestWorkstreamDateIndirectCacheAccessor(cache, workstreamDAO,
				workstreamReadMonitor);
		// Any change to the read config flushes both caches completely, because cached dates may
		// no longer match what the new config would compute.
		_settings.getWorkstreamReadConfigProperty().addSuperopertyChangeListener(new SuperopertyChangeListener() {

			@Override
			public void superopertyChange(final SuperopertyChangeEvent event) {
				_newestWorkstreamDateDirectCacheAccessor.invalidateAll();
				_newestWorkstreamDateIndirectCacheAccessor.invalidateAll();
			}
		});
		_transactionHelper = transactionHelper;
	}

	/**
	 * Saves the message and its attachment ids in one transaction, then invalidates the cached
	 * newest dates for the message's origin and that origin's parents.
	 */
	@Override
	public WorkstreamMessageId saveEntry(final DBWorkstreamMessage entry,
			final ImmutableList<? extends Attachment> attachments, final AttachmentProcessor attachmentProcessor) {
		// The polling flag is read on every call. When polling is off, nothing is invalidated on
		// save. The callback looks up parents here, before and outside the transaction.
		final DeleteTransactionCallback callback = _settings.getWorkstreamReadConfig().isPollingEnabled()
				? new InvalidateNewestMessagesCallback(ImmutableList.of(entry))
				: DeleteTransactionCallback.DO_NOTHING_CALLBACK;
		final WorkstreamMessageId resultId = _transactionHelper.doInTransaction(new TransactionCallback<WorkstreamMessageId>() {

			@Override
			public WorkstreamMessageId doInTransaction(final TransactionStatus status) {
				final WorkstreamMessageId messageId = _workstreamDAO.saveEntry(entry);
				final ImmutableList<? extends Attachment> processedAttachments;
				// Without a processor the given attachments are linked as they are; with one, they
				// are first processed against the new message id.
				if (attachmentProcessor == null) {
					processedAttachments = attachments;
				} else {
					processedAttachments = attachmentProcessor.processWithWorkstreamMessageId(attachments, messageId);
				}
				// An ImmutableSet drops null ids and duplicates but keeps the first-seen order.
				// For example, ids A, null, B, A are saved as A, B.
				final ImmutableSet.Builder<ItemId> attachmentsBuilder = ImmutableSet.builder();
				processedAttachments.stream()
						.map(Attachment::getId)
						.filter(Objects::nonNull)
						.forEach(attachmentsBuilder::add);
				_workstreamDAO.saveAttachments(messageId, attachmentsBuilder.build());
				return messageId;
			}
		});

		// This runs only after doInTransaction returns normally. If the transaction throws, the
		// exception propagates and the caches stay untouched.
		callback.afterCommit();

		return resultId;
	}

	@Override
	public void publish(final Set<WorkstreamMessageId> messageIds, final Date publishDate) {
		_workstreamDAO.publish(messageIds, publishDate);
	}

	@Override
	public List<DBWorkstreamMessage> getWorkstream(final ItemId itemId, final Date offset, final Date maxAge,
			final Integer max, final WorkstreamFilterModel filter, final PersonId personId, final Set<String> roles,
			final ImmutableSet<ItemId> originIds) {
		return _workstreamDAO.getWorkstream(itemId, offset, maxAge, max, filter, personId, roles, originIds);
	}

	@Override
	public ImmutableSet<WorkstreamMessageId> getMessagesByAttributes(final Set<WorkstreamTypeAttributeValue> typeAndAttributes) {
		return _workstreamDAO.getMessagesByAttributes(typeAndAttributes);
	}

	/**
	 * Deletes the messages at once but returns the cache invalidation for the caller to run after
	 * its own commit; this method never calls afterCommit itself.
	 */
	@Override
	public DeleteTransactionCallback deleteEntriesByIds(final Set<WorkstreamMessageId> ids) {

		// An empty id set makes no DAO calls at all.
		if (ids.isEmpty()) {
			return DeleteTransactionCallback.DO_NOTHING_CALLBACK;
		}
		// The entries are fetched before the delete, so the callback is built from the messages as
		// they stood before removal.
		final DeleteTransactionCallback result = _settings.getWorkstreamReadConfig().isPollingEnabled()
				? new InvalidateNewestMessagesCallback(_workstreamDAO.getEntries(ids).values())
				: DeleteTransactionCallback.DO_NOTHING_CALLBACK;
		_workstreamDAO.deleteEntriesByIds(ids);
		return result;
	}

	/**
	 * Captures, at construction time, which direct and indirect cache keys a set of messages
	 * affects; afterCommit only evicts those keys.
	 */
	private final class InvalidateNewestMessagesCallback implements DeleteTransactionCallback {

		private final Set<EntityId> _directEntities;
		private final ImmutableSet<EntityId> _indirectEntities;

		private InvalidateNewestMessagesCallback(@Nonnull final Iterable<DBWorkstreamMessage> messages) {
			// Only origin ids that are EntityId instances are kept. Other ItemId kinds are
			// silently skipped, and duplicates collapse into one key.
			_directEntities = FluentIterable.from(messages).transform(DBWorkstreamMessage.GET_ORIGIN_ITEM_ID).filter(EntityId.class)
					.toSet();
			// The parent ids of all origins are flattened into one deduplicated set; an entity
			// with no parent entry adds nothing.
			_indirectEntities = ImmutableSet.copyOf(_entityParentsDAO.getEntityParents(_directEntities).values());
		}

		@Override
		public void afterCommit() {
			_newestWorkstreamDateDirectCacheAccessor.invalidateKeys(_directEntities);
			_newestWorkstreamDateIndirectCacheAccessor.invalidateKeys(_indirectEntities);
		}
	}

	@Override
	public DBWorkstreamMessage getEntryByOriginAndType(final ItemId originId, final WorkstreamMessageType type) {
		return _workstreamDAO.getEntryByOriginAndType(originId, type);
	}

	@Override
	public void updateModifiedAt(final WorkstreamMessageId id, final Date date) {
		_workstreamDAO.updateModifiedAt(id, date);
	}

	@Override
	public ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getEntries(final Set<WorkstreamMessageId> typedIds) {
		return _workstreamDAO.getEntries(typedIds);
	}

	@Override
	public ImmutableMap<ItemId, WorkstreamMessageId> getWorkstreamEntryIdsByAttachments(final Set<? extends ItemId> attachmentIds) {
		return _workstreamDAO.getWorkstreamEntryIdsByAttachments(attachmentIds);
	}

	@Override
	public ImmutableMap<ItemId, WorkstreamMessageId> getMicroblogEntryIdsByAttachments(final Set<? extends ItemId> attachmentIds) {
		return _workstreamDAO.getMicroblogEntryIdsByAttachments(attachmentIds);
	}

	@Override
	public ImmutableSet<WorkstreamMessageId> getWorkstreamMessageIdsByOrigins(final Set<? extends ItemId> originIds) {
		return _workstreamDAO.getWorkstreamMessageIdsByOrigins(originIds);
	}

	@Override
	public ImmutableListMultimap<WorkstreamMessageId, ItemId> getAttachedItemIds(final Set<WorkstreamMessageId> ids) {
		return _workstreamDAO.getAttachedItemIds(ids);
	}

	@Override
	public ImmutableMap<WorkstreamMessageId, Date> getNewMessagesSince(final ItemId itemId, final Date sinceDate,
			final WorkstreamFilterModel filter, final PersonId personId, final Set<String> roles) {
		return _workstreamDAO.getNewMessagesSince(itemId, sinceDate, filter, personId, roles);
	}

	@Override
	@Nonnull
	public ImmutableSet<WorkstreamMessageId> getAllNewMessagesByOthersSince(final ItemId itemId,
			@Nullable final Date sinceDate, final WorkstreamFilterModel filter,
			@Nullable final PersonId personId, final Set<String> roles) {
		return _workstreamDAO.getNewMessagesByOthersSince(itemId, sinceDate, filter, personId, roles);
	}

	@Override
	public void deleteAttachment(final WorkstreamMessageId messageId, final ItemId attachmentId) {
		_workstreamDAO.deleteAttachment(messageId, attachmentId);
	}

	/**
	 * The final attachment list is the remaining ids in position order, followed by the new
	 * attachments' non-null ids, with duplicates dropped. Example: stored X at position 0 and Y at
	 * 1, delete Y, add Z and X, saved result is X, Z.
	 */
	@Override
	public void updateAttachments(final WorkstreamMessageId messageId, final ImmutableSet<ItemId> itemsToDelete,
			final ImmutableList<? extends Attachment> attachmentsToAdd,
			final WorkstreamDataService.AttachmentProcessorForEdits attachmentProcessor) {

		// The origin id is read first, because the edit processor needs it to handle the new
		// attachments.
		final ItemId originId = _workstreamDAO.getEntries(ImmutableSet.of(messageId))
												.get(messageId).getOriginItemId();

		final ImmutableList<ItemId> remainingAttachmentIds = deleteAttachmentsAndGetRemainingIds(messageId, itemsToDelete);

		final ImmutableList<? extends Attachment> attachmentsAddedToDrive;
		if (attachmentProcessor != null) {
			attachmentsAddedToDrive = attachmentProcessor.processWithOriginId(attachmentsToAdd, originId);
		} else {
			attachmentsAddedToDrive = attachmentsToAdd;
		}

		final ImmutableSet.Builder<ItemId> attachmentUpdateBuilder = ImmutableSet.builder();
		attachmentUpdateBuilder.addAll(remainingAttachmentIds);
		attachmentsAddedToDrive.stream()
				.map(Attachment::getId)
				.filter(Objects::nonNull)
				.forEach(attachmentUpdateBuilder::add);

		_workstreamDAO.updateAttachments(messageId, attachmentUpdateBuilder.build());
	}

	/**
	 * Deletes first and reads afterwards, so the returned list holds only the surviving links,
	 * sorted ascending by their stored position.
	 */
	private ImmutableList<ItemId> deleteAttachmentsAndGetRemainingIds(final WorkstreamMessageId messageId, final ImmutableSet<ItemId> itemsToDelete) {
		_workstreamDAO.deleteAttachments(messageId, itemsToDelete);
		return _workstreamDAO.getAttachments(messageId).stream()
				.sorted(Comparator.comparingInt(DBWorkstreamMessageAttachment::getPosition))
				.map(DBWorkstreamMessageAttachment::getItemId)
				.collect(ImmutableList.toImmutableList());
	}

	/**
	 * Counts the request and its key count, then serves from the direct cache; the accessor loads
	 * any missing keys via getFromDatabaseMulti.
	 */
	@Override
	public ImmutableMap<EntityId, DateTime> getNewestWorkstreamDateDirect(final Set<EntityId> entityIds) {
		_workstreamReadMonitor.count(WorkstreamReadMonitor.What.NEWEST_DIRECT_REQUESTS);
		_workstreamReadMonitor.count(WorkstreamReadMonitor.What.NEWEST_DIRECT_REQUESTS_PARAMS, entityIds.size());
		return _newestWorkstreamDateDirectCacheAccessor.getMap(entityIds);
	}

	@Override
	public ImmutableMap<EntityId, DateTime> getNewestWorkstreamDateIndirect(final Set<EntityId> entityIds) {
		_workstreamReadMonitor.count(WorkstreamReadMonitor.What.NEWEST_INDIRECT_REQUESTS);
		_workstreamReadMonitor.count(WorkstreamReadMonitor.What.NEWEST_INDIRECT_REQUESTS_PARAMS, entityIds.size());
		return _newestWorkstreamDateIndirectCacheAccessor.getMap(entityIds);
	}

	/**
	 * Evicts only indirect entries; direct dates for these parents stay cached.
	 */
	@Override
	public void invalidateIndirectParents(final Iterable<EntityId> changedParents) {
		_newestWorkstreamDateIndirectCacheAccessor.invalidateKeys(changedParents);
	}

	@Override
	public void updateAttributes(final WorkstreamMessageId msgId, final Map<String, String> attributes) {
		_workstreamDAO.updateAttributes(msgId, attributes);
	}

	@Override
	public ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getMessagesForTypeAndSubject(
			final Set<WorkstreamMessageType> types, final Set<? extends ItemId> subjects) {
		return _workstreamDAO.getMessagesForTypeAndSubject(types, subjects);
	}

	@Override
	public ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getMessagesForTypeSubjectAndAttribute(
			final WorkstreamMessageType type, final ItemId subject, final String attributeKey, final String attribuateValue) {
		return _workstreamDAO.getMessagesForTypeSubjectAndAttribute(type, subject, attributeKey, attribuateValue);
	}
}
