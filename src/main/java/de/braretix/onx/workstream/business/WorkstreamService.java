/*
 * Declares the server operations on item workstreams: finding message ids by origin, attribute or
 * attachment, reading streams and single messages under an authorization context, posting, editing
 * and deleting microblog postings, and detaching attachments. It extends EntityModuleHandler, so
 * an implementation also acts as an entity module. The deletion handler in this document unions
 * the origin and attribute lookups to find the messages tied to deleted items, cascades the
 * deletion to them, and then passes the same ids to deleteDependentMessages.
 */
package de.braretix.onx.workstream.business;

import com.ellebex.toro.common.shared.model.ValidationException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.business.EntityModuleHandler;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ValueTooLargeException;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.Workstream;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterModel;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.model.messages.ActivityWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPostingCreateModel;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPostingEditModel;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;
import de.braretix.onx.workstream.shared.server.model.MessagesAndCount;

import java.util.Date;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Workstreams of items: messages, postings and their attachments, with authorization checks.
 */
public interface WorkstreamService extends EntityModuleHandler {

    /**
     * Ids of the messages whose origin is one of the given items; the deletion handler unions this
     * with the attribute lookup below to collect every message tied to deleted items.
     */
    ImmutableSet<WorkstreamMessageId> getWorkstreamMessageIdsByOrigins(Set<? extends ItemId> originIds);

    /**
     * Ids of the messages that refer to the given items through an attribute rather than through
     * their origin.
     */
    ImmutableSet<WorkstreamMessageId> getWorkstreamMessageIdsByAttributes(Set<? extends ItemId> itemIds);

    /**
     * Adds an activity message and returns the id of the new message; the context carries a locale
     * as well as the authorization data.
     */
    WorkstreamMessageId addMessageToStream(ActivityWorkstreamMessage message, AuthorizationCheckContextWithLocale authorizationContext);

    /**
     * Pages through the stream of an item: the offset is a date, max caps the page size, and
     * filter and maxAge narrow the messages; the result bundles the messages with a count.
     */
    MessagesAndCount getStream(ItemId itemId, Date offset, int max, WorkstreamFilterModel filter, Date maxAge, SearchAuthorizationCheckContext authContext);

    DateTime getNewestMessageDateForUser(Item<? extends ItemId> item, SearchAuthorizationCheckContext authCtx);

    /**
     * Unlike getStream, this takes the item itself and a filter id instead of a filter model;
     * showAllEntries is a boxed Boolean, so callers can pass null.
     */
    Workstream getWorkstream(Item<? extends ItemId> item, Date offset, int max, WorkstreamFilterId filterId, Boolean showAllEntries, SearchAuthorizationCheckContext authorizationContext);

    Workstream getWorkstreamForMobile(Item<? extends ItemId> item, Date offset, int max, SearchAuthorizationCheckContext authorizationContext);

    /**
     * Both ValueTooLargeException and ValidationException are checked, so every caller has to
     * handle them.
     */
    WorkstreamMessageId postToMicroblog(MicroblogPostingCreateModel posting, AuthorizationCheckContextWithUserId authorizationContext) throws ValueTooLargeException, ValidationException;

    WorkstreamMessage getMessage(WorkstreamMessageId id, AuthorizationCheckContextWithLocale authorizationContext);

    /**
     * Looks messages up by id and returns them keyed by id; the overload below instead converts
     * already loaded database rows into a list.
     */
    ImmutableMap<WorkstreamMessageId, WorkstreamMessage> getMessages( Set<WorkstreamMessageId> ids, AuthorizationCheckContextWithLocale authorizationContext);

    Boolean isOriginPubliclyVisible(ItemId originId, AuthorizationCheckContextWithLocale authContext);

    ImmutableList<WorkstreamMessage> getMessages(Iterable<DBWorkstreamMessage> messages, AuthorizationCheckContextWithLocale authorizationContext);

    /**
     * Takes no authorization context and returns the raw database entries keyed by id.
     */
    ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getWorkstreamEntries(Set<WorkstreamMessageId> typedIds);

    /**
     * Deletes a single message on behalf of a user, whereas deleteDependentMessages below deletes
     * a set inside a cascade deletion.
     */
    void deleteMessage(WorkstreamMessageId id, AuthorizationCheckContextWithUserId authorizationContext);

    /**
     * The deletion handler calls this only after cascadeDelete has run on the same ids.
     */
    void deleteDependentMessages(Set<WorkstreamMessageId> ids, DeletionContext deletionContext);

    String getStringForMessage(WorkstreamMessage msg, String locale);

    /**
     * Maps each attachment item to the message it is attached to; the single-id variant is
     * getWorkstreamEntryIdByAttachment.
     */
    ImmutableMap<ItemId, WorkstreamMessageId> getWorkstreamEntryIdsByAttachments(Set<? extends ItemId> attachmentIds);

    ImmutableMap<ItemId, WorkstreamMessageId> getMicroblogEntryIdsByAttachments(Set<? extends ItemId> attachmentIds);

    WorkstreamMessageId getWorkstreamEntryIdByAttachment(ItemId attachmentId);

    ImmutableListMultimap<WorkstreamMessageId, ItemId> getAttachedItems(Set<WorkstreamMessageId> ids);

    /**
     * Both since-queries take the item and a date offset and differ in result: this one returns a
     * set of ids, the next one also returns a date per message.
     */
    ImmutableSet<WorkstreamMessageId> getAllNewMessagesByOthersSince( Item<? extends ItemId> item, Date offset, SearchAuthorizationCheckContext authContext);

    ImmutableMap<WorkstreamMessageId, Date> getNewMicroblogMessagesSince( Item<? extends ItemId> item, Date offset, SearchAuthorizationCheckContext authContext);

    /**
     * Receives a ServerEventCollector; MicroblogAttachmentDeletedEvent carries exactly the message
     * id and attachment id given here.
     */
    void detachAttachment(WorkstreamMessageId messageId, ItemId attachmentId, ServerEventCollector serverEventCollector);

    /**
     * Takes no authorization context, unlike getNewestMessageDateForUser, and returns one newest
     * date per item.
     */
    ImmutableMap<ItemId, DateTime> getNewestWorkstreamMessageDates(Iterable<? extends Item<? extends ItemId>> items);

    boolean keepMessageWithNoAttachments(WorkstreamMessageType type);

    void editMicroblogPosting(MicroblogPostingEditModel editModel, AuthorizationCheckContextWithUserId authCtx);
}
