/*
 * Declares the storage operations for workstream messages: saving, publishing, looking up by item,
 * origin, type, subject, attribute or attachment, updating, and deleting. Through the annotation
 * on the interface, every parameter is non-null unless it is marked @Nullable. Attachment handling
 * on save and on edit is delegated to the two nested callbacks, which receive the message id or
 * the origin id to store the attachments against. The only method with a body, getEntry, is built
 * on getEntries, so an implementation supplies the batch lookup and gets the single lookup from
 * it.
 */
package de.braretix.onx.workstream.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterModel;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * Reads and writes workstream messages and their attachments, without authorization checks.
 */
@ParametersAreNonnullByDefault
public interface WorkstreamDataService {

    /**
     * Handles the attachments of a new message once its id is known, e.g. saves them.
     */
    @FunctionalInterface
    interface AttachmentProcessor {
        /**
         * @return the attachments, with the ids they were saved under
         */
        @Nonnull
        ImmutableList<? extends Attachment> processWithWorkstreamMessageId(ImmutableList<? extends Attachment> attachments,
                WorkstreamMessageId messageId);
    }

    /**
     * Handles the attachments added to an existing message, e.g. saves them.
     */
    @FunctionalInterface
    interface AttachmentProcessorForEdits {
        /**
         * @param originId
         *          the origin of the edited message
         * @return the attachments, with the ids they were saved under
         */
        @Nonnull
        ImmutableList<? extends Attachment> processWithOriginId(ImmutableList<? extends Attachment> attachments,
                ItemId originId);
    }

    WorkstreamMessageId saveEntry(DBWorkstreamMessage entry, ImmutableList<? extends Attachment> attachments, @Nullable AttachmentProcessor attachmentProcessor);

    /**
     * One date is taken for the whole set, so every message in a call gets the same publish date.
     */
    void publish(Set<WorkstreamMessageId> messageIds, Date publishDate);

    List<DBWorkstreamMessage> getWorkstream(ItemId itemId, Date offset, Date maxAge, Integer max, WorkstreamFilterModel filter, PersonId personId, Set<String> roles, ImmutableSet<ItemId> originIds);

    ImmutableSet<WorkstreamMessageId> getMessagesByAttributes(Set<WorkstreamTypeAttributeValue> typeAndAttributes);

    DeleteTransactionCallback deleteEntriesByIds(Set<WorkstreamMessageId> ids);

    DBWorkstreamMessage getEntryByOriginAndType(ItemId originId, WorkstreamMessageType type);

    void updateModifiedAt(WorkstreamMessageId id, Date date);

    /**
     * The batch lookup that getEntry builds on; getEntry reads the result with get, so an id
     * absent from the map counts as not found.
     */
    ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getEntries(Set<WorkstreamMessageId> typedIds);

    /**
     * @return the message with the given id, if there is one
     */
    @Nonnull
    default Optional<DBWorkstreamMessage> getEntry(final WorkstreamMessageId id) {
        // Example: getEntry(id) calls getEntries({id}). If the map holds id, the message is
        // wrapped; otherwise get returns null and Optional.ofNullable turns it into
        // Optional.empty(), so a missing message gives an empty Optional rather than null.
        return Optional.ofNullable(getEntries(ImmutableSet.of(id)).get(id));
    }

    ImmutableMap<ItemId, WorkstreamMessageId> getWorkstreamEntryIdsByAttachments(Set<? extends ItemId> attachmentIds);

    ImmutableMap<ItemId, WorkstreamMessageId> getMicroblogEntryIdsByAttachments(Set<? extends ItemId> attachmentIds);

    ImmutableSet<WorkstreamMessageId> getWorkstreamMessageIdsByOrigins(Set<? extends ItemId> originIds);

    /**
     * A list multimap, so one message id can map to several attached item ids, and their order is
     * kept per key.
     */
    ImmutableListMultimap<WorkstreamMessageId, ItemId> getAttachedItemIds(Set<WorkstreamMessageId> ids);

    ImmutableMap<WorkstreamMessageId, Date> getNewMessagesSince(ItemId itemId, Date sinceDate, WorkstreamFilterModel filter, PersonId personId, Set<String> roles);

    @Nonnull ImmutableSet<WorkstreamMessageId> getAllNewMessagesByOthersSince(ItemId itemId, @Nullable Date sinceDate, WorkstreamFilterModel filter, @Nullable PersonId personId, Set<String> roles);

    void deleteAttachment(WorkstreamMessageId messageId, ItemId attachmentId);

    void updateAttachments(WorkstreamMessageId messageId, ImmutableSet<ItemId> itemsToDelete, ImmutableList<? extends Attachment> attachmentsToAdd, @Nullable AttachmentProcessorForEdits attachmentProcessor);

    ImmutableMap<EntityId, DateTime> getNewestWorkstreamDateDirect(Set<EntityId> entityIds);

    ImmutableMap<EntityId, DateTime> getNewestWorkstreamDateIndirect(Set<EntityId> entityIds);

    void invalidateIndirectParents(Iterable<EntityId> changedParents);

    void updateAttributes(WorkstreamMessageId msgId, Map<String, String> attributes);

    ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getMessagesForTypeAndSubject( Set<WorkstreamMessageType> types, Set<? extends ItemId> subjects);

    ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getMessagesForTypeSubjectAndAttribute( WorkstreamMessageType type, ItemId subject, String attributeKey, String attribuateValue);
}
