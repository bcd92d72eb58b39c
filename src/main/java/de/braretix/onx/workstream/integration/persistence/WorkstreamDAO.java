/*
 * Declares the storage contract for workstream messages, the items attached to them and their
 * attributes. A caller stores a DBWorkstreamMessage through saveEntry and uses the returned
 * WorkstreamMessageId as the key for later attachment, publishing, attribute and delete calls.
 * Bulk lookups take sets of ids and answer with immutable Guava maps, sets or multimaps, while
 * single lookups marked CheckForNull may return null. Two methods hand their results to a Consumer
 * in batches instead of returning them.
 */
package de.braretix.onx.workstream.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.business.WorkstreamTypeAttributeValue;
import de.braretix.onx.workstream.integration.persistence.model.DBWorkstreamMessageAttachment;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterModel;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * Every parameter is non-null unless it is marked Nullable, so callers pass an empty set rather
 * than null when they have nothing to narrow by.
 */
@ParametersAreNonnullByDefault
public interface WorkstreamDAO {

  /**
   * The returned id is never null and is the handle later calls take for this message.
   */
  @Nonnull
  WorkstreamMessageId saveEntry(DBWorkstreamMessage m);

  /**
   * Unlike saveAttachments, this call takes an explicit int position for the single attached item.
   */
  void saveAttachment(WorkstreamMessageId messageId, ItemId attachedItemId, int position);

  void saveAttachments(WorkstreamMessageId messageId, Set<ItemId> attachedItemIds);

  /**
   * Only the date bounds, the message count and personId may be null; the filter model, associated
   * subject ids and container ids must always be supplied, even when empty.
   */
  @Nonnull
  ImmutableList<DBWorkstreamMessage> getWorkstream(
      ItemId subjectId,
      @Nullable Date since,
      @Nullable Date until,
      @Nullable Integer numberOfMessages,
      WorkstreamFilterModel filterModel,
      @Nullable PersonId personId,
      Set<String> associatedSubjectIds, ImmutableSet<ItemId> containerIds);

  /**
   * Takes a whole set of message ids and a single publish date to apply to them.
   */
  void publish(Set<WorkstreamMessageId> messageIds, Date newPublishedAt);

  @Nonnull
  ImmutableSet<WorkstreamMessageId> getMessagesByAttributes(Set<WorkstreamTypeAttributeValue> cols);

  void deleteEntriesByIds(Set<WorkstreamMessageId> messageIds);

  /**
   * May return null when nothing matches, as CheckForNull signals, so callers must check the
   * result.
   */
  @CheckForNull
  DBWorkstreamMessage getEntryByOriginAndType(ItemId originId, WorkstreamMessageType type);

  void updateModifiedAt(WorkstreamMessageId messageId, Date date);

  @Nonnull
  ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getEntries(
      Set<WorkstreamMessageId> messageIds);

  /**
   * Also CheckForNull: a caller gets null when no message matches the item.
   */
  @CheckForNull
  DBWorkstreamMessage getMessageAttachedTo(ItemId attachedItemId);

  @Nonnull
  ImmutableMap<ItemId, WorkstreamMessageId> getWorkstreamEntryIdsByAttachments(
      Set<? extends ItemId> attachmentIds);

  @Nonnull
  ImmutableMap<ItemId, WorkstreamMessageId> getMicroblogEntryIdsByAttachments(
      Set<? extends ItemId> attachmentIds);

  @Nonnull
  ImmutableSet<WorkstreamMessageId> getWorkstreamMessageIdsByOrigins(
      Set<? extends ItemId> originIds);

  /**
   * A ListMultimap keeps an ordered list of item ids per message id, and those lists may hold
   * duplicates.
   */
  @Nonnull
  ImmutableListMultimap<WorkstreamMessageId, ItemId> getAttachedItemIds(
      Set<WorkstreamMessageId> messageIds);

  /**
   * Same inputs as getNewMessagesByOthersSince, but this variant pairs each message id with a Date
   * instead of returning ids alone.
   */
  @Nonnull
  ImmutableMap<WorkstreamMessageId, Date> getNewMessagesSince(
      ItemId subjectId,
      @Nullable Date since,
      WorkstreamFilterModel filterModel,
      @Nullable PersonId personId,
      Set<String> associatedSubjectIds);

  @Nonnull
  ImmutableSet<WorkstreamMessageId> getNewMessagesByOthersSince(
      ItemId subjectId,
      @Nullable Date since,
      WorkstreamFilterModel filterModel,
      @Nullable PersonId personId,
      Set<String> associatedSubjectIds);

  void deleteAttachment(WorkstreamMessageId messageId, ItemId attachedItemId);

  void deleteAttachments(WorkstreamMessageId messageId, Set<ItemId> attachedItemIds);

  /**
   * Unlike most lookups here, the return carries no nullness annotation.
   */
  ImmutableSet<DBWorkstreamMessageAttachment> getAttachments(WorkstreamMessageId messageId);

  void updateAttachments(WorkstreamMessageId messageId, Set<ItemId> attachedItemIds);

  @Nonnull
  ImmutableMap<EntityId, DateTime> getNewestWorkstreamDateDirect(Set<? extends EntityId> entityIds);

  @Nonnull
  ImmutableMap<EntityId, DateTime> getNewestWorkstreamDateIndirect(Set<? extends EntityId> entityIds);

  void updateAttributes(WorkstreamMessageId messageId, Map<String, String> attributes);

  @Nonnull
  ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getMessagesForTypeAndSubject(
      Set<WorkstreamMessageType> type, Set<? extends ItemId> subjectIds);

  @Nonnull
  ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getMessagesForTypeSubjectAndAttribute(
      WorkstreamMessageType type, ItemId subjectId, String attributeName, String attributeValue);

  /**
   * Takes a batch size and a consumer that receives image-to-message maps, and returns an int.
   */
  int forAllWorkstreamImages(int batchSize, Consumer<ImmutableMap<AlbumImageId, WorkstreamMessageId>> consumer);

  /**
   * Results reach the consumer as immutable sets of message ids rather than as a return value.
   */
  void forAllPublishedWorkstreamMessages(int batchSize, Set<EntityId> entityIds, Consumer<ImmutableSet<WorkstreamMessageId>> consumer);

  /**
   * A SetMultimap gives each entity a set of message ids, so an id appears at most once per
   * entity.
   */
  @Nonnull
  ImmutableSetMultimap<EntityId, WorkstreamMessageId> getAllScheduledWorkstreamIds(Set<EntityId> entityIds);
}
