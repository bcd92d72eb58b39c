/*
 * Stores, reads and edits the activity stream of items: activity messages, microblog posts and
 * their attachments. Reads go through getStreamInternal, which asks the data service for rows
 * under a filter that getFilterForAppFeed has adjusted. getMessages then groups the rows by
 * message type, lets each type's handler convert them, and fill adds the origin name, origin image
 * and public visibility. Writes build or aggregate a database message, save it with an attachment
 * processor that runs AttachmentSavingVisitor over each attachment, and then post events on the
 * event bus. Most public entry points first check the caller's action permission and, for reads
 * and posts, verifyWorkstreamModuleEnabled before touching data.
 */
package de.braretix.onx.workstream.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.google.common.base.Objects;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.common.clock.Clock;
import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.comments.business.events.CommentCreatedEvent;
import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.events.ItemDeletedEvent;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.ValueTooLargeException;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.container.shared.server.model.NewsPostItem;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.link.business.LinkService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.util.server.QuillParseUtils;
import de.braretix.onx.workstream.business.WorkstreamDataService;
import de.braretix.onx.workstream.business.WorkstreamHandlerForTypeService;
import de.braretix.onx.workstream.business.WorkstreamMessageHandler;
import de.braretix.onx.workstream.business.WorkstreamMessageVisibilityPublisher;
import de.braretix.onx.workstream.business.WorkstreamService;
import de.braretix.onx.workstream.business.WorkstreamTypeAttributeValue;
import de.braretix.onx.workstream.business.event.MicroblogAttachmentDeletedEvent;
import de.braretix.onx.workstream.business.event.MicroblogPostingPublishedEvent;
import de.braretix.onx.workstream.business.event.MicroblogPostingSavedEvent;
import de.braretix.onx.workstream.business.event.MicroblogPostingUpdatedEvent;
import de.braretix.onx.workstream.integration.persistence.WorkstreamDAO;
import de.braretix.onx.workstream.integration.persistence.model.DBWorkstreamMessageAttachment;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.FeedId;
import de.braretix.onx.workstream.shared.model.MultiWorkstreamFilterMessageType;
import de.braretix.onx.workstream.shared.model.StringForMessageVisitor;
import de.braretix.onx.workstream.shared.model.Workstream;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterContext;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterListModel;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterMessageType;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterModel;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.model.WorkstreamModuleData;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;
import de.braretix.onx.workstream.shared.model.messages.ActivityWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPosting;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPostingCreateModel;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPostingEditModel;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;
import de.braretix.onx.workstream.shared.server.model.FeedItem;
import de.braretix.onx.workstream.shared.server.model.MessagesAndCount;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean that also receives event-bus events through onCommentCreated. Every collaborator is
 * field-injected, so none of the methods work until the container has filled the fields.
 */
@Service("workstreamService")
public class WorkstreamServiceImpl implements ServerEventHandler, WorkstreamService {

    private static final Logger LOG = LoggerFactory.getLogger(WorkstreamServiceImpl.class);

    /**
     * getMessages evaluates these three actions for each message in one batch and hands the result
     * to each type handler's convert, so every converted message can tell whether the caller may
     * delete it, edit it or comment on it.
     */
    private static final ImmutableSet<StaticAction> MESSAGE_CHECK_ACTIONS =
            ImmutableSet.of(StaticAction.WORKSTREAM_DELETE, StaticAction.WORKSTREAM_EDIT, StaticAction.COMMENT_CREATE);

    @Autowired
    private WorkstreamDataService _workstreamDataService;
    @Autowired
    private WorkstreamHandlerForTypeService _handlerForTypeService;
    /**
     * Source of the aggregation time window that aggregate adds to the old entry's creation time.
     */
    @Autowired
    private Settings _settings;
    @Autowired
    private PersonService _personService;
    @Autowired
    private ProfileTeaserService _profileTeaserService;
    @Autowired
    private I18nService _i18nService;
    @Autowired
    private EntityService _entityService;
    @Autowired
    private JCEventBus _eventBus;
    @Autowired
    private ConfigService _configService;
    @Autowired
    private DeletionService _deletionService;
    @Autowired
    private AlbumService _albumService;
    @Autowired
    private TransactionHelper _transactionHelper;
    @Autowired
    private LinkService _linkService;
    /**
     * Used by every AttachmentSavingVisitor built here, so drive documents attached on create or
     * edit go through one creator.
     */
    @Autowired
    private DriveDocumentAttachmentCreator _driveAttachmentCreator;
    /**
     * Only deleteDocuments uses this, to remove drive documents that an edit drops from a post.
     */
    @Autowired
    private DriveInternalApiConnector _driveInternalApiConnector;
    /**
     * All timestamps here come from this clock: the aggregation cutoff, new post dates, edit times
     * and the placeholder "now" dates for feeds.
     */
    @Autowired
    private Clock _clock;
    @Autowired
    private EntityConfigService _entityConfigService;
    @Autowired
    private WorkstreamMessageVisibilityPublisher _workstreamMessageVisibilityPublisher;
    /**
     * Read directly only in editMicroblogPosting, to list the attachments a message currently has
     * before an edit may remove any.
     */
    @Autowired
    private WorkstreamDAO _workstreamDAO;

    /**
     * Tries to merge a new activity message into the stored message of the same origin and type.
     * It merges only when the type's handler allows aggregation, a stored entry exists and
     * converts, that entry is still inside the time window, and both share author and type. On
     * success the stored row is deleted and the merged message is returned. In every other case
     * newEntry comes back unchanged.
     */
    @Nonnull
    private WorkstreamMessage aggregate(@Nonnull final WorkstreamMessage newEntry,
            @Nonnull final AuthorizationCheckContextWithLocale authorizationContext) {
        final WorkstreamMessageHandler<WorkstreamMessage> handler = getHandler(newEntry);
        if (!handler.isAggregatePossible()) {
            // if the message type cannot be aggregated, return the new entry
            return newEntry;
        }
        final WorkstreamMessageType newType = newEntry.getType();
        // fillAndConvert returns null both when no row exists and when conversion drops the row,
        // so both cases fall through to returning newEntry.
        final WorkstreamMessage oldEntry = fillAndConvert(_workstreamDataService.getEntryByOriginAndType(newEntry.getOriginId(), newType),
                authorizationContext);
        if (oldEntry == null) {
            // if there is no old message to aggregate, return the new entry
            return newEntry;
        }
        // The window is measured from the old entry's creation time. Example: with a 10-minute
        // limit and an entry created at 12:00, a new entry at 12:10 still aggregates because 12:10
        // is not before 12:10, but one at 12:11 does not.
        if (new DateTime(oldEntry.getCreatedAt()).plus(_settings.getWorkstreamAggregateTimeLimit()).isBefore(_clock.now())) {
            // if the old message is too old to be aggregated, return the new entry
            return newEntry;
        }
        // get some properties of the old message
        final PersonId oldAuthorId = oldEntry.getAuthorId();
        final WorkstreamMessageType oldType = oldEntry.getType();
        // Guava's Objects.equal treats two nulls as equal, so two entries that both have a null
        // author still count as compatible.
        if (!Objects.equal(oldAuthorId, newEntry.getAuthorId()) || !Objects.equal(oldType, newType)) {
            // verify that the old message is compatible with the new message, i.e. they are aggregable
            return newEntry;
        }
        // The handler may still refuse by returning null, for example when the two payloads cannot
        // be combined, and then the new entry is stored on its own.
        final WorkstreamMessage aggregatedEntry = handler.aggregate(oldEntry, newEntry);
        if (aggregatedEntry != null) {
            // ok, aggregation was successful, so delete the old message from the database and return the aggregation in
            // the method result
            final DeleteTransactionCallback callback = _workstreamDataService.deleteEntriesByIds(ImmutableSet.of(oldEntry.getId()));
            callback.afterCommit();
            return aggregatedEntry;
        } else {
            return newEntry;
        }
    }

    @Nonnull
    private WorkstreamMessageHandler<?> getHandler(@Nonnull final WorkstreamMessageType type) {
        return _handlerForTypeService.getHandler(type);
    }

    /**
     * Unchecked cast to the message's own type parameter. It holds only as long as the handler
     * service returns, for message.getType(), a handler built for that message class.
     */
    @Nonnull
    private <W extends WorkstreamMessage> WorkstreamMessageHandler<W> getHandler(@Nonnull final W message) {
        return (WorkstreamMessageHandler<W>) _handlerForTypeService.getHandler(message.getType());
    }

    @Override
    public void create(final ComponentType componentType, final Iterable<DBEntity> entities,
            final ServerEventCollector eventCollector) {
    }

    @Override
    public ImmutableSet<WorkstreamMessageId> getWorkstreamMessageIdsByOrigins(final Set<? extends ItemId> originIds) {
        return _workstreamDataService.getWorkstreamMessageIdsByOrigins(originIds);
    }

    /**
     * Asks the handler of every message type which attribute name/value pairs refer to the given
     * items, tags each pair with its type, and fetches all messages holding any of those pairs.
     * Identical pairs collapse in the set builder, and handlers that return nothing add no pairs.
     */
    @Override
    public ImmutableSet<WorkstreamMessageId> getWorkstreamMessageIdsByAttributes(final Set<? extends ItemId> itemIds) {
        final ImmutableSet.Builder<WorkstreamTypeAttributeValue> attributes = ImmutableSet.builder();
        for (final WorkstreamMessageType type : WorkstreamMessageType.values()) {
            for (final Map.Entry<String, String> entry : getHandler(type).attributesToDelete(itemIds).entries()) {
                attributes.add(new WorkstreamTypeAttributeValue(type, entry.getKey(), entry.getValue()));
            }
        }
        return _workstreamDataService.getMessagesByAttributes(attributes.build());
    }

    /**
     * The authorization context and component type are not used. The module data carries only the
     * entity's id.
     */
    @Override
    public ModuleData getModuleData(final SearchAuthorizationCheckContext authorizationContext, final EntityItem entity,
            final ComponentType componentType) {
        return getModuleData(entity);
    }

    @Nonnull
    private ModuleData getModuleData(@Nonnull final Item<? extends GlobalId> parentItem) {
        return new WorkstreamModuleData(parentItem.getId());
    }

    /**
     * Returns null without saving when configuration excludes this message type. Otherwise the
     * message may first be merged with a recent one through aggregate, and the result is converted
     * to a database row and saved.
     */
    @Override
    public WorkstreamMessageId addMessageToStream(final ActivityWorkstreamMessage message,
            final AuthorizationCheckContextWithLocale authorizationContext) {
        final WorkstreamMessageType type = message.getType();
        // Each configured filter message type expands into one or more concrete message types
        // through GET_MESSAGE_TYPES, and the scan stops at the first type equal to this message's
        // type.
        if (FluentIterable.from(_configService.getPreventActivityMessageTypes())
                .transformAndConcat(WorkstreamFilterMessageType.GET_MESSAGE_TYPES)
                .firstMatch(Predicates.equalTo(type)).isPresent()) {
            // type should not be saved since it is excluded by configuration
            return null;
        }
        final WorkstreamMessage aggregatedMessage = aggregate(message, authorizationContext);
        final DBWorkstreamMessage dbAggregatedMessage = aggregatedMessage.accept(DBWorkstreamMessageCreator.INSTANCE);
        // The attachments come from the aggregated message, but the processor takes author and
        // origin from the incoming message. This is consistent because aggregation only happens
        // when the authors match and the old entry was looked up by the same origin.
        return _workstreamDataService.saveEntry(dbAggregatedMessage, aggregatedMessage.getAttachments(),
                getAttachmentProcessorForMessage(message));
    }

    @Override
    public MessagesAndCount getStream(final ItemId itemId, final Date offset, final int max, final WorkstreamFilterModel filter,
            final Date maxAge, final SearchAuthorizationCheckContext authContext) {
        return getStreamInternal(itemId, offset, max, filter, maxAge, authContext);
    }

    /**
     * Applies the feed origin rewrite from getFilterForAppFeed and passes the user's id and static
     * roles to the query, so every stream read through this method gets both restrictions. The
     * last argument is always an empty set.
     */
    @Nonnull
    private MessagesAndCount getStreamInternal(@Nonnull final ItemId itemId,
            @Nullable final Date offset,
            final int max,
            @Nonnull final WorkstreamFilterModel filter,
            @Nullable final Date maxAge,
            @Nonnull final SearchAuthorizationCheckContext authContext) {
        // The count is that of the rows read, before messages that fail to convert are left out.
        final List<DBWorkstreamMessage> dbMessages = _workstreamDataService.getWorkstream(
                itemId,
                offset,
                maxAge,
                max,
                getFilterForAppFeed(itemId, filter),
                authContext.getUserId(),
                authContext.getStaticUserRolesForSearchQuery(),
                ImmutableSet.of());
        // The database count can exceed the number of messages when conversion drops rows.
        // getWorkstreamInternal pages on this count, so a dropped row does not hide a further
        // page.
        return new MessagesAndCount(getMessages(dbMessages, authContext), dbMessages.size());
    }

    /**
     * Returns null when no message matches. It uses the modify date, which onCommentCreated moves
     * forward, so a new comment counts as newer activity.
     */
    @Override
    public DateTime getNewestMessageDateForUser(final Item<? extends ItemId> item, final SearchAuthorizationCheckContext authCtx) {
        final DBWorkstreamMessage result = getNewestMessage(item, authCtx);
        return result != null ? new DateTime(result.getModifyDate()) : null;
    }

    /**
     * Reads at most one row under the item's default filter, with no offset and no age bound.
     * Iterables.getFirst yields null when the list is empty.
     */
    @CheckForNull
    private DBWorkstreamMessage getNewestMessage(@Nonnull final Item<? extends ItemId> item,
            @Nonnull final SearchAuthorizationCheckContext authCtx) {
        final WorkstreamFilterModel filter = _configService.getDefaultWorkstreamFilter(item);
        final ItemId itemId = item.getId();
        // always use specific origin subscriptions for the feed
        final WorkstreamFilterModel filterForAppFeed = getFilterForAppFeed(itemId, filter);
        final List<DBWorkstreamMessage> resultList = _workstreamDataService.getWorkstream(
                itemId,
                null,
                null,
                1,
                filterForAppFeed,
                authCtx.getUserId(),
                authCtx.getStaticUserRolesForSearchQuery(),
                ImmutableSet.of());
        return Iterables.getFirst(resultList, null);
    }

    /**
     * A null value means 10 entries. Any other value, including zero or a negative number, passes
     * through unchanged.
     */
    private int getMaxOrDefaultLimit(final Integer max) {
        if (max == null) {
            return 10;
        }
        return max;
    }

    /**
     * Checks read permission and workstream visibility before anything is loaded. It then resolves
     * the requested filter against the item's configured filter list through getByIdOrDefault and
     * hands that list on, so it is not loaded twice.
     */
    @Override
    public Workstream getWorkstream(final Item<? extends ItemId> item, final Date offset, final int max, final WorkstreamFilterId filterId,
            final Boolean showAllEntries, final SearchAuthorizationCheckContext authorizationContext) {
        authorizationContext.check(item, StaticAction.WORKSTREAM_READ);
        verifyWorkstreamModuleEnabled(item.getId(), authorizationContext);
        final int limit = getMaxOrDefaultLimit(max);
        final WorkstreamFilterListModel filters = _configService.getWorkstreamFilters(item);
        final WorkstreamFilterModel filter = WorkstreamFilterModel.getByIdOrDefault(filterId, filters);
        if (Boolean.TRUE.equals(showAllEntries)) {
            return getWorkstreamInternal(item, offset, limit, filter, filters, authorizationContext);
        } else {
            return getWorkstreamInternal(item, offset, limit, filter, filters, authorizationContext);
        }
    }

    @Override
    public Workstream getWorkstreamForMobile(final Item<? extends ItemId> item, final Date offset, final int max,
            final SearchAuthorizationCheckContext authorizationContext) {
        authorizationContext.check(item, StaticAction.WORKSTREAM_READ);
        verifyWorkstreamModuleEnabled(item.getId(), authorizationContext);
        final int limit = getMaxOrDefaultLimit(max);
        // Mobile clients get an ad hoc filter with microblog messages only. Feeds use the
        // DIRECT_SUBSCRIPTIONS context and every other item type uses HERE, with no origin
        // restriction and the limit copied into the filter.
        final WorkstreamFilterContext filterContext = item.getId().getType() == ItemType.FEED ? WorkstreamFilterContext.DIRECT_SUBSCRIPTIONS
                : WorkstreamFilterContext.HERE;
        final WorkstreamFilterModel filter = new WorkstreamFilterModel(new WorkstreamFilterId("MOBILE_FEED"), filterContext, ImmutableSet.of(),
                ImmutableSet.of(MultiWorkstreamFilterMessageType.MICROBLOG), limit);
        // Passing null for the filter list makes getWorkstreamInternal load the item's configured
        // filters for the response.
        return getWorkstreamInternal(item, offset, limit, filter, null, authorizationContext);
    }

    /**
     * Changes only filters for feed items, restricting their origins to the names of entity types
     * activated for the app. An empty origin set becomes all activated types, and otherwise
     * configured origins that are not activated are dropped. Example: with activated {news,
     * group}, origins {group, wiki} become {group}, and origins {} become {news, group}. With no
     * overlap at all the result is an empty set.
     */
    @Nonnull
    private WorkstreamFilterModel getFilterForAppFeed(@Nonnull final ItemId itemId, @Nonnull final WorkstreamFilterModel filter) {
        if (itemId.getType() != ItemType.FEED) {
            return filter;
        }
        final ImmutableSet<EntityType> entityTypesForApp = _entityConfigService.getOrderedActivatedEntityTypes();
        final ImmutableSet<String> entityTypes = entityTypesForApp.stream()
                .map(EntityType::getName)
                .collect(ImmutableSet.toImmutableSet());
        final ImmutableSet<String> origins = filter.getOrigins().isEmpty() ? entityTypes
                : filter.getOrigins().stream()
                        .filter(entityTypes::contains)
                        .collect(ImmutableSet.toImmutableSet());
        return filter.cloneWithOrigins(origins);
    }

    private boolean isShowPinnedWorkstream(@Nonnull final Item<? extends ItemId> item) {
        switch (item.getId().getType()) {
            case ENTITY:
            case FEED:
                return true;
            case STARTPAGE:
                return _configService.isShowPinnedWorkstreamOnStartpage();
            default:
                return false;
        }
    }

    /**
     * Reads one row more than the limit to learn whether another page exists without a separate
     * count query. Example: with limit 10 and 11 rows read, the first 10 messages are returned
     * with the "more" flag set to true. With 10 or fewer rows, all converted messages are returned
     * and the flag is false.
     */
    @Nonnull
    private Workstream getWorkstreamInternal(@Nonnull final Item<? extends ItemId> item,
            @Nullable final Date offset,
            final int limit,
            @Nonnull final WorkstreamFilterModel filter,
            @Nullable final WorkstreamFilterListModel filters,
            @Nonnull final SearchAuthorizationCheckContext authorizationContext) {

        final MessagesAndCount entries = getStreamInternal(
                item.getId(),
                offset,
                limit + 1,
                filter,
                null,
                authorizationContext);

        final WorkstreamFilterListModel allFilters = filters != null ? filters : _configService.getWorkstreamFilters(item);
        if (entries.getDbCount() > limit) {
            // Drops the last converted message. Because the flag tests the row count, the returned
            // list can be shorter than the limit when some rows failed to convert.
            return new Workstream(ImmutableList.copyOf(entries.getMessages().subList(0, entries.getMessages().size() - 1)), true, allFilters);
        } else {
            return new Workstream(entries.getMessages(), false, allFilters);
        }

    }

    /**
     * Needs WORKSTREAM_POST on the origin and a visible workstream there. It then builds the row,
     * saves it together with its attachments, and posts a saved event and a published event. The
     * published event carries the persons mentioned in the delta, with null passed as the previous
     * delta.
     */
    @Override
    public WorkstreamMessageId postToMicroblog(final MicroblogPostingCreateModel posting,
            final AuthorizationCheckContextWithUserId authorizationContext) throws ValueTooLargeException, ValidationException {
        authorizationContext.check(posting.getOriginId(), ImmutableSet.of(StaticAction.WORKSTREAM_POST));
        verifyWorkstreamModuleEnabled(posting.getOriginId(), authorizationContext);
        final PersonId author = authorizationContext.getUserId();
        final DBWorkstreamMessage dbMsg = createMicroblogDBModel(posting, author);
        final WorkstreamMessageId newMessageId = _workstreamDataService.saveEntry(
                dbMsg,
                posting.getAttachments(),
                getAttachmentProcessorForPostingCreateModel(posting, author));
        _eventBus.post(new MicroblogPostingSavedEvent(newMessageId, author));
        _eventBus.post(new MicroblogPostingPublishedEvent(newMessageId, getAddedMentionedPersons(null, posting.getQuillDelta())));
        return newMessageId;
    }

    /**
     * Returns the mentions present in the new delta but not in the previous one, as person ids.
     * Example: previous mentions {A, B} and new mentions {B, C} give {C}. Removed mentions are
     * never reported.
     */
    private ImmutableSet<PersonId> getAddedMentionedPersons(@Nullable final String previousQuillDelta, final String newQuillDelta) {
        final ImmutableSet<ProfileId> previousMentionedPersons = QuillParseUtils.parseMentions(previousQuillDelta);
        final ImmutableSet<ProfileId> currentMentionedPersons = QuillParseUtils.parseMentions(newQuillDelta);
        return Sets.difference(currentMentionedPersons, previousMentionedPersons).stream()
                .map(ProfileId::asPersonId)
                .collect(ImmutableSet.toImmutableSet());
    }

    /**
     * Builds the callback the data service runs once the new message id exists. Every attachment
     * is visited by an AttachmentSavingVisitor bound to that id and to the message's author and
     * origin, and the same list object is returned.
     */
    private WorkstreamDataService.AttachmentProcessor getAttachmentProcessorForMessage(final WorkstreamMessage msg) {
        return (attachments, messageId) -> {
            final AttachmentSavingVisitor attachmentSavingVisitor = new AttachmentSavingVisitor(
                    messageId,
                    _albumService,
                    _linkService,
                    msg.getAuthorId(),
                    msg.getOriginId(),
                    _transactionHelper,
                    _driveAttachmentCreator);
            for (final Attachment attachment : attachments) {
                attachment.accept(attachmentSavingVisitor);
            }
            return attachments;
        };
    }

    /**
     * Same shape as the processor for activity messages, but the author is passed in separately
     * rather than read from the create model.
     */
    private WorkstreamDataService.AttachmentProcessor getAttachmentProcessorForPostingCreateModel(final MicroblogPostingCreateModel msg,
            final PersonId authorId) {
        return (attachments, messageId) -> {
            final AttachmentSavingVisitor attachmentSavingVisitor = new AttachmentSavingVisitor(
                    messageId,
                    _albumService,
                    _linkService,
                    authorId,
                    msg.getOriginId(),
                    _transactionHelper,
                    _driveAttachmentCreator);
            for (final Attachment attachment : attachments) {
                attachment.accept(attachmentSavingVisitor);
            }
            return attachments;
        };
    }

    /**
     * New postings are published at once: the create, publish and modify dates all share one clock
     * reading. Origin and subject are both the posting's origin. The text and delta go into the
     * attributes "text" and "quill_delta", which editMicroblogPosting later overwrites.
     */
    @Nonnull
    private DBWorkstreamMessage createMicroblogDBModel(@Nonnull final MicroblogPostingCreateModel msg, final PersonId authorId) {
        final DBWorkstreamMessage dbMsg = new DBWorkstreamMessage();

        final Date nowDate = _clock.nowDate();
        dbMsg.setCreateDate(nowDate);
        dbMsg.setPublishDate(nowDate);
        dbMsg.setPublished(true);
        dbMsg.setModifyDate(nowDate);
        // The author is stored as a profile id and read back through asPersonId in loadPersons.
        dbMsg.setAuthorId(authorId.asProfileId());

        dbMsg.setOriginItemId(msg.getOriginId());
        dbMsg.setSubjectItemId(msg.getOriginId());
        dbMsg.setType(WorkstreamMessageType.MICROBLOG_POSTING);
        dbMsg.setAttribute("text", msg.getText());
        dbMsg.setAttribute("quill_delta", msg.getQuillDelta());
        return dbMsg;
    }

    /**
     * Throws PermissionDeniedException unless the workstream component is visible for the id.
     * Entities ask the entity service, and profiles ask the person service with the caller's
     * context. Startpages and feeds always pass, and every other id type fails. The visitor's
     * return value is ignored; only the exception matters.
     */
    private void verifyWorkstreamModuleEnabled(@Nonnull final ItemId globalId,
            @Nonnull final AuthorizationCheckContextWithLocale authorizationContext) {
        globalId.accept(new DefaultItemIdVisitor<Object>() {
            @Override
            public Object visit(final EntityId entityId) {
                return exceptionIfNotVisible(_entityService.isEntityComponentVisible(entityId, StaticComponentType.WORKSTREAM));
            }

            @Override
            public Object visit(final ProfileId profileId) {
                return exceptionIfNotVisible(_personService.isProfileComponentVisible(
                        profileId.asPersonId(),
                        StaticComponentType.WORKSTREAM,
                        authorizationContext));
            }

            @Nonnull
            private Object exceptionIfNotVisible(final boolean visible) {
                if (!visible) {
                    throw new PermissionDeniedException();
                }
                return this;
            }

            @Override
            public Object visit(final StartpageId startpageId) {
                // the workstream is always enabled on startpages
                return this;
            }

            @Override
            public Object visit(final FeedId feedId) {
                // the workstream is always enabled on feeds
                return this;
            }

            @Override
            public Object visitDefault(final ItemId gId) {
                throw new PermissionDeniedException();
            }
        });
    }

    /**
     * Returns null for an unknown id. Read permission is checked against the stored row before
     * conversion, and the result can still be null if conversion drops the row.
     */
    @Override
    public WorkstreamMessage getMessage(final WorkstreamMessageId id, final AuthorizationCheckContextWithLocale authorizationContext) {
        final Optional<DBWorkstreamMessage> entry = _workstreamDataService.getEntry(id);
        if (!entry.isPresent()) {
            return null;
        }
        authorizationContext.check(new WorkstreamItem(entry.get()), StaticAction.WORKSTREAM_READ);
        return fillAndConvert(entry.get(), authorizationContext);
    }

    @Override
    public ImmutableMap<WorkstreamMessageId, WorkstreamMessage> getMessages(
            final Set<WorkstreamMessageId> ids,
            final AuthorizationCheckContextWithLocale authorizationContext) {
        // The result is keyed by message id. Ids that are missing or fail conversion are simply
        // absent, so callers must not expect one entry per requested id.
        final ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> entries = _workstreamDataService.getEntries(ids);
        return Maps.uniqueIndex(getMessages(entries.values(), authorizationContext), Identifiables.toId());
    }

    /**
     * Runs a single row through the batch conversion so it receives the same teaser, permission
     * and visibility data as a page would.
     */
    @CheckForNull
    private WorkstreamMessage fillAndConvert(@Nullable final DBWorkstreamMessage dbMsg,
            @Nonnull final AuthorizationCheckContextWithLocale authorizationContext) {
        if (dbMsg == null) {
            return null;
        }
        return Iterables.getFirst(getMessages(ImmutableList.of(dbMsg), authorizationContext), null);
    }

    /**
     * Null means the question cannot be answered: either no public roles are configured or the
     * origin is not an existing entity. Otherwise it returns whether a context limited to the
     * public roles may read the entity's details.
     */
    @Override
    public Boolean isOriginPubliclyVisible(final ItemId originId, final AuthorizationCheckContextWithLocale authContext) {
        final ImmutableSet<Role> workstreamPublicRoles = _configService.getWorkstreamPublicRoles();
        if (workstreamPublicRoles.isEmpty()) {
            return null;
        }
        final DBEntity originEntity = _entityService.getById(EntityId.parse(originId.asString()));
        if (originEntity == null) {
            return null;
        }
        final AuthorizationCheckContext publicRolesAuthContext = authContext.getContextForRoles(workstreamPublicRoles);
        final ImmutableSet<EntityId> publicVisibleOrigins = publicRolesAuthContext.filterAllowedIds(
                ImmutableSet.of(originEntity.getId()),
                StaticEntityAction.ENTITY_READ_DETAILS);
        return isPubliclyVisible(workstreamPublicRoles, publicVisibleOrigins, originEntity);
    }

    /**
     * Batches all lookups: person teasers and origin entities are loaded once, and public
     * visibility and per-message permissions are computed for the whole set. Each message type's
     * rows then go to that type's handler. The output keeps the input order and leaves out rows
     * with a null type, rows the handler omits, and rows whose fill throws a RuntimeException.
     */
    @Override
    public ImmutableList<WorkstreamMessage> getMessages(final Iterable<DBWorkstreamMessage> messages,
            final AuthorizationCheckContextWithLocale authorizationContext) {
        final Map<PersonId, PersonTeaserModel> personTeasers = loadPersons(messages, authorizationContext);
        final Map<EntityId, DBEntity> originEntities = loadOriginEntities(messages);
        final ImmutableSet<Role> workstreamPublicRoles = _configService.getWorkstreamPublicRoles();
        final ImmutableSet<EntityId> publicVisibleOrigins;
        // With no public roles configured, the visibility set stays empty and isPubliclyVisible
        // returns null for every message anyway.
        if (workstreamPublicRoles.isEmpty()) {
            publicVisibleOrigins = ImmutableSet.of();
        } else {
            final AuthorizationCheckContext publicRolesAuthContext = authorizationContext.getContextForRoles(workstreamPublicRoles);
            publicVisibleOrigins = publicRolesAuthContext.filterAllowedIds(originEntities.keySet(),
                    StaticEntityAction.ENTITY_READ_DETAILS);
        }

        final Iterable<WorkstreamItem> workstreamItems = Iterables.transform(messages, WorkstreamItem.FROM_DB_WORKSTREAM_MESSAGE);
        // The permissions are keyed by a Guava Optional of the message id and passed unchanged to
        // every handler.
        final ImmutableSetMultimap<com.google.common.base.Optional<WorkstreamMessageId>, Action> workstreamPermissions = authorizationContext.may(workstreamItems,
                MESSAGE_CHECK_ACTIONS);
        // Rows with a null type are filtered out first because Guava's Multimaps.index rejects
        // null keys. Such rows also never reach mappedResult, so the loop below skips them.
        final ImmutableMap<WorkstreamMessageType, Collection<DBWorkstreamMessage>> mappedByType = Multimaps
                .index(
                        Iterables.filter(messages, Predicates.compose(Predicates.notNull(), DBWorkstreamMessage.GET_TYPE)),
                        DBWorkstreamMessage.GET_TYPE)
                .asMap();

        final ImmutableMap.Builder<WorkstreamMessageId, WorkstreamMessage> mappedResultBuilder = ImmutableMap.builder();
        for (final Map.Entry<WorkstreamMessageType, Collection<DBWorkstreamMessage>> entry : mappedByType.entrySet()) {
            mappedResultBuilder.putAll(
                    _handlerForTypeService.getHandler(entry.getKey()).convert(entry.getValue(), personTeasers, workstreamPermissions,
                            authorizationContext));
        }
        final ImmutableMap<WorkstreamMessageId, WorkstreamMessage> mappedResult = mappedResultBuilder.build();
        final ImmutableList.Builder<WorkstreamMessage> result = ImmutableList.builder();
        // The loop walks the original iterable rather than the type groups, which restores the
        // input order lost by grouping.
        for (final DBWorkstreamMessage dbMsg : messages) {
            // Each message is caught separately so that one row that cannot be filled is logged
            // and skipped instead of failing the whole page.
            try {

                final WorkstreamMessage res = mappedResult.get(dbMsg.getId());
                if (res != null) {
                    fill(
                            dbMsg,
                            res,
                            isPubliclyVisible(workstreamPublicRoles, publicVisibleOrigins, originEntities.get(dbMsg.getOriginItemId())),
                            personTeasers,
                            originEntities);
                    result.add(res);
                }
            } catch (final RuntimeException e) {
                LOG.error("Error creating WorkstreamMessage", e);
            }
        }
        return result.build();
    }

    /**
     * Three-valued: null when no public roles exist or the origin is not a loaded entity,
     * otherwise whether the origin's id is in the publicly readable set.
     */
    @CheckForNull
    private Boolean isPubliclyVisible(
            @Nonnull final Set<Role> workstreamPublicRoles,
            @Nonnull final Set<EntityId> publicVisibleOrigins,
            @Nullable final DBEntity originEntity) {
        if (workstreamPublicRoles.isEmpty()) {
            return null;
        }
        if (originEntity != null) {
            return publicVisibleOrigins.contains(originEntity.getId());
        } else {
            return null;
        }
    }

    /**
     * Adds origin details from the preloaded maps without further lookups. The origin entity type
     * is set only for entity origins, the image comes from OriginImageUrlVisitor, and the name is
     * a person's full name for profile and startpage origins or the entity name for entity
     * origins. Any miss leaves the value null.
     */
    private void fill(
            @Nonnull final DBWorkstreamMessage dbMsg,
            @Nonnull final WorkstreamMessage res,
            @Nullable final Boolean isPubliclyVisible,
            @Nonnull final Map<PersonId, PersonTeaserModel> personTeasers,
            @Nonnull final Map<EntityId, DBEntity> originEntities) {
        final ItemId originItemId = dbMsg.getOriginItemId();
        final DBEntity originEntity = originEntities.get(originItemId);
        res.setPubliclyVisible(isPubliclyVisible);
        if (originEntity != null) {
            res.setOriginEntityType(originEntity.getType());
        }
        final String s = originItemId.accept(new OriginImageUrlVisitor(personTeasers, originEntities)).orNull();
        res.setOriginImageUrl(s);

        res.setOriginName(originItemId.<com.google.common.base.Optional<String>> accept(new DefaultItemIdVisitor<com.google.common.base.Optional<String>>() {
            @Override
            public com.google.common.base.Optional<String> visit(final ProfileId profileId) {
                return visitPerson(profileId.asPersonId());
            }

            @Override
            public com.google.common.base.Optional<String> visit(final EntityId entityId) {
                final DBEntity entity = originEntities.get(entityId);
                return com.google.common.base.Optional.fromNullable(entity != null ? entity.getName() : null);
            }

            @Override
            public com.google.common.base.Optional<String> visit(final StartpageId startpageId) {
                return visitPerson(startpageId.asPersonId());
            }

            @Nonnull
            private com.google.common.base.Optional<String> visitPerson(@Nonnull final PersonId personId) {
                final PersonTeaserModel person = personTeasers.get(personId);
                return com.google.common.base.Optional.fromNullable(person != null ? person.getFullName() : null);
            }

            @Override
            public com.google.common.base.Optional<String> visitDefault(final ItemId globalId) {
                return com.google.common.base.Optional.absent();
            }
        }).orNull());
    }

    /**
     * Collects every person a message view may need, namely the author, the owner of a profile or
     * startpage origin, and the last editor, then fetches all teasers in one call. Null entries in
     * the iterable are skipped.
     */
    @Nonnull
    private Map<PersonId, PersonTeaserModel> loadPersons(
            @Nonnull final Iterable<? extends DBWorkstreamMessage> messages,
            @Nonnull final AuthorizationCheckContextWithLocale authorizationContext) {
        final Set<PersonId> personIds = Sets.newHashSet();
        for (final DBWorkstreamMessage message : messages) {
            if (message != null) {
                personIds.add(message.getAuthorId().asPersonId());
                message.getOriginItemId().accept(new DefaultItemIdVisitor<Object>() {
                    @Override
                    public Object visit(final StartpageId startpageId) {
                        personIds.add(startpageId.asPersonId());
                        return this;
                    }

                    @Override
                    public Object visit(final ProfileId profileId) {
                        personIds.add(profileId.asPersonId());
                        return this;
                    }

                    @Override
                    public Object visitDefault(final ItemId globalId) {
                        return this;
                    }
                });
                // Adds the editor only when getEditedBy returns one, because Optional.asSet gives
                // an empty set for an absent value.
                personIds.addAll(com.google.common.base.Optional.fromNullable(MicroblogPosting.getEditedBy(message)).asSet());
            }
        }
        return _profileTeaserService.getPersonTeaserForUserWithFullNames(personIds, authorizationContext);
    }

    /**
     * Only origins that are EntityId instances are collected. Other origin kinds get their names
     * and images from person teasers instead.
     */
    @Nonnull
    private Map<EntityId, DBEntity> loadOriginEntities(@Nonnull final Iterable<? extends DBWorkstreamMessage> messages) {
        final HashSet<EntityId> entityIds = new HashSet<>();
        for (final DBWorkstreamMessage message : messages) {
            final ItemId globalId = message.getOriginItemId();
            if (globalId instanceof EntityId) {
                entityIds.add((EntityId) globalId);
            }
        }
        return _entityService.getByIds(entityIds);
    }

    @Override
    public ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getWorkstreamEntries(final Set<WorkstreamMessageId> typedIds) {
        return _workstreamDataService.getEntries(typedIds);
    }

    /**
     * Only microblog postings are deleted, and other types or unknown ids return silently.
     * getMessage checks read permission first, then delete permission is checked. The deletion
     * service receives the attached item ids, and inside its transaction the callback deletes
     * attached album images and the message row. The collected callbacks then run and
     * ItemDeletedEvent is posted.
     */
    @Override
    public void deleteMessage(final WorkstreamMessageId id, final AuthorizationCheckContextWithUserId authorizationContext) {
        final WorkstreamMessage msg = this.getMessage(id, authorizationContext);
        if (!(msg instanceof MicroblogPosting)) {
            return;
        }
        authorizationContext.check(id, StaticAction.WORKSTREAM_DELETE);
        // ListMultimap.get returns an empty list for a message with no attachments, so the rest
        // proceeds with an empty set.
        final FluentIterable<ItemId> attachmentIds = FluentIterable.from(this.getAttachedItems(ImmutableSet.of(id)).get(id));
        final Iterable<DeleteTransactionCallback> callbacks = _deletionService.deleteInTransactionWithDeleteAction(
                id,
                authorizationContext.getUserId(),
                attachmentIds.toSet(),
                (status, deleteAction) -> {
                    final ImmutableList.Builder<DeleteTransactionCallback> callbackCollector = ImmutableList.builder();
                    deleteAttachedImages(attachmentIds, callbackCollector);
                    callbackCollector.add(_workstreamDataService.deleteEntriesByIds(ImmutableSet.of(id)));
                    return callbackCollector.build();
                });
        // The callbacks are collected inside the deletion transaction but run only after the
        // deletion service returns.
        for (final DeleteTransactionCallback callback : callbacks) {
            callback.afterCommit();
        }
        _eventBus.post(new ItemDeletedEvent(id));
    }

    /**
     * Handles only attachments that are AlbumImageId. Any other attachment type is left to the
     * deletion service, and an empty selection skips the album call entirely.
     */
    private void deleteAttachedImages(
            @Nonnull final FluentIterable<ItemId> attachmentIdsToDelete,
            @Nonnull final ImmutableList.Builder<DeleteTransactionCallback> callbackCollector) {
        final ImmutableSet<AlbumImageId> imageIds = attachmentIdsToDelete.filter(AlbumImageId.class).toSet();
        if (!imageIds.isEmpty()) {
            callbackCollector.add(_albumService.deleteDependentImages(imageIds));
        }
    }

    @Override
    public void deleteDependentMessages(final Set<WorkstreamMessageId> ids, final DeletionContext deletionContext) {
        // Attaches the deletion callback to the caller's context instead of running it, so it runs
        // when that context decides.
        deletionContext.attach(_workstreamDataService.deleteEntriesByIds(ids));
    }

    @Override
    public String getStringForMessage(final WorkstreamMessage msg, final String locale) {
        // Renders the message text with the localized message bundle for the given locale.
        return msg.accept(new StringForMessageVisitor(_i18nService.getLocalizedMessages(locale)));
    }

    /**
     * Keeps a message's modify date in step with its comments. A comment on a message sets that
     * message's modify date to the comment time. A comment on another global item updates the
     * microblog message that has the item as an attachment. Any other parent is ignored.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onCommentCreated(@Nonnull final CommentCreatedEvent ev) {
        final DBComment comment = ev.getComment();
        final ItemId parentId = comment.getParentId();
        // The message-id test comes first, so a comment whose parent is a message id never goes
        // through the attachment lookup.
        if (parentId instanceof WorkstreamMessageId) {
            _workstreamDataService.updateModifiedAt(((WorkstreamMessageId) parentId), comment.getPostedAt());
        } else if (parentId instanceof GlobalId) {
            final WorkstreamMessageId parentMessageId = getMicroblogEntryIdsByAttachments(ImmutableSet.of((GlobalId) parentId))
                    .get(parentId);
            if (parentMessageId != null) {
                _workstreamDataService.updateModifiedAt(parentMessageId, comment.getPostedAt());
            }
        }
    }

    @Override
    public ImmutableMap<ItemId, WorkstreamMessageId> getWorkstreamEntryIdsByAttachments(final Set<? extends ItemId> attachmentIds) {
        return _workstreamDataService.getWorkstreamEntryIdsByAttachments(attachmentIds);
    }

    @Override
    public ImmutableMap<ItemId, WorkstreamMessageId> getMicroblogEntryIdsByAttachments(final Set<? extends ItemId> attachmentIds) {
        return _workstreamDataService.getMicroblogEntryIdsByAttachments(attachmentIds);
    }

    @Override
    public WorkstreamMessageId getWorkstreamEntryIdByAttachment(final ItemId attachmentId) {
        // Single-id form of the batch lookup. It returns null when the item is not attached to any
        // message.
        return getWorkstreamEntryIdsByAttachments(ImmutableSet.of(attachmentId)).get(attachmentId);
    }

    @Override
    public ImmutableListMultimap<WorkstreamMessageId, ItemId> getAttachedItems(final Set<WorkstreamMessageId> ids) {
        return _workstreamDataService.getAttachedItemIds(ids);
    }

    /**
     * Picks an origin image: the person teaser's logo for profile and startpage origins, the
     * entity's logo for entity origins, and absent for everything else or when the lookup misses.
     */
    private static class OriginImageUrlVisitor implements DefaultItemIdVisitor<com.google.common.base.Optional<String>> {

        final Map<PersonId, PersonTeaserModel> _personTeasers;
        final Map<EntityId, DBEntity> _originEntities;

        public OriginImageUrlVisitor(
                @Nonnull final Map<PersonId, PersonTeaserModel> personTeasers,
                @Nonnull final Map<EntityId, DBEntity> originEntities) {
            _personTeasers = personTeasers;
            _originEntities = originEntities;
        }

        @Override
        public com.google.common.base.Optional<String> visit(final ProfileId profileId) {
            final PersonTeaserModel person = _personTeasers.get(profileId.asPersonId());
            return com.google.common.base.Optional.fromNullable(person != null ? person.getLogo() : null);
        }

        @Override
        public com.google.common.base.Optional<String> visit(final EntityId entityId) {
            final DBEntity entity = _originEntities.get(entityId);
            return com.google.common.base.Optional.fromNullable(entity != null ? entity.getLogo() : null);
        }

        @Override
        public com.google.common.base.Optional<String> visit(final StartpageId startpageId) {
            final PersonTeaserModel person = _personTeasers.get(startpageId.asPersonId());
            return com.google.common.base.Optional.fromNullable(person != null ? person.getLogo() : null);
        }

        @Override
        public com.google.common.base.Optional<String> visitDefault(final ItemId globalId) {
            return com.google.common.base.Optional.absent();
        }
    }

    /**
     * Requires read permission and a visible workstream. The item's default filter is found by
     * looking up the default id in the item's filter map and is then rewritten for feeds before
     * the query.
     */
    @Override
    public ImmutableSet<WorkstreamMessageId> getAllNewMessagesByOthersSince(
            final Item<? extends ItemId> item,
            final Date offset,
            final SearchAuthorizationCheckContext authContext) {
        authContext.check(item, StaticAction.WORKSTREAM_READ);
        final ItemId itemId = item.getId();
        verifyWorkstreamModuleEnabled(itemId, authContext);
        // only the default filter is used
        final WorkstreamFilterListModel filterListModel = _configService.getWorkstreamFilters(item);
        final WorkstreamFilterModel filterModel = filterListModel.getFilters().get(filterListModel.getDefaultfilter());
        return _workstreamDataService.getAllNewMessagesByOthersSince(
                itemId,
                offset,
                getFilterForAppFeed(itemId, filterModel),
                authContext.getUserId(),
                authContext.getStaticUserRolesForSearchQuery());
    }

    @Override
    public ImmutableMap<WorkstreamMessageId, Date> getNewMicroblogMessagesSince(
            final Item<? extends ItemId> item,
            final Date offset,
            final SearchAuthorizationCheckContext authContext) {
        authContext.check(item, StaticAction.WORKSTREAM_READ);
        final ItemId itemId = item.getId();
        verifyWorkstreamModuleEnabled(itemId, authContext);
        // Narrows the item's default filter to microblog messages before the feed rewrite, and
        // returns each new message id with its date.
        final WorkstreamFilterModel filter = _configService.getDefaultWorkstreamFilter(item)
                .cloneWithMessageTypes(ImmutableSet.of(MultiWorkstreamFilterMessageType.MICROBLOG));
        // always use specific origin subscriptions for the feed
        final WorkstreamFilterModel filterForAppFeed = getFilterForAppFeed(itemId, filter);
        return _workstreamDataService.getNewMessagesSince(
                itemId,
                offset,
                filterForAppFeed,
                authContext.getUserId(),
                authContext.getStaticUserRolesForSearchQuery());
    }

    /**
     * Removes the attachment link and queues MicroblogAttachmentDeletedEvent in the caller's
     * collector, so delivery is left to whoever owns the collector.
     */
    @Override
    public void detachAttachment(final WorkstreamMessageId messageId, final ItemId attachmentId,
            final ServerEventCollector serverEventCollector) {

        _workstreamDataService.deleteAttachment(messageId, attachmentId);
        serverEventCollector.add(new MicroblogAttachmentDeletedEvent(messageId, attachmentId));
    }

    /**
     * Entity items are split by whether their default filter context is HERE (direct) or ALL
     * (indirect), and each group is looked up in one batched query. Feeds and other global-id
     * items get the current time, while news posts and other items are left out. An entity whose
     * default filter has a subscription context makes isDirectFilter throw.
     */
    @Override
    public ImmutableMap<ItemId, DateTime> getNewestWorkstreamMessageDates(final Iterable<? extends Item<? extends ItemId>> items) {
        final ImmutableMap.Builder<ItemId, DateTime> result = ImmutableMap.builder();
        final ImmutableSetMultimap.Builder<Boolean, EntityId> entitiesBuilder = ImmutableSetMultimap.builder();
        for (final Item<? extends ItemId> item : items) {
            item.accept(new ItemVisitor.DefaultItemVisitor<Object>() {
                @Override
                public Object visit(final EntityItem entityItem) {
                    entitiesBuilder.put(isDirectFilter(entityItem), entityItem.getId());
                    return this;
                }

                @Override
                protected Object visitDefaultGlobalIdItem(final Item<? extends GlobalId> globalIdItem) {
                    result.put(globalIdItem.getId(), _clock.now());
                    return this;
                }

                @Override
                public Object visit(final FeedItem feedItem) {
                    result.put(feedItem.getId(), _clock.now());
                    return this;
                }

                @Override
                public Object visit(final NewsPostItem newsPostItem) {
                    // news posts are skipped
                    return this;
                }

                @Override
                protected Object visitDefault(final Item<?> defaultItem) {
                    // other items are skipped
                    return this;
                }
            });
        }
        final ImmutableSetMultimap<Boolean, EntityId> entities = entitiesBuilder.build();

        result.putAll(_workstreamDataService.getNewestWorkstreamDateDirect(entities.get(Boolean.TRUE)));
        result.putAll(_workstreamDataService.getNewestWorkstreamDateIndirect(entities.get(Boolean.FALSE)));
        return result.build();
    }

    /**
     * Maps an entity's default filter context to a query kind: HERE gives true, ALL gives false,
     * the subscription contexts throw IllegalStateException, and any other value throws
     * UnsupportedOperationException.
     */
    private boolean isDirectFilter(@Nonnull final EntityItem item) {
        final WorkstreamFilterModel filter = _configService.getDefaultWorkstreamFilter(item);
        final WorkstreamFilterContext filterContext = filter.getContext();
        switch (filterContext) {
            case HERE:
                return true;
            case DIRECT_SUBSCRIPTIONS:
            case INDIRECT_ENTITY_SUBSCRIPTIONS:
            case INDIRECT_PROFILE_SUBSCRIPTIONS:
            case INDIRECT_SUBSCRIPTIONS:
                throw new IllegalStateException(filterContext + " is not allowed for entities");
            case ALL:
                return false;
            default:
                throw new UnsupportedOperationException(filterContext + " is not implemented yet");
        }
    }

    @Override
    public boolean keepMessageWithNoAttachments(final WorkstreamMessageType type) {
        // Lets the type's handler decide whether a message of this type survives after losing all
        // its attachments.
        return getHandler(type).keepMessageWithNoAttachments();
    }

    /**
     * Checks edit permission and rejects deletions of items not attached to this message. It then
     * overwrites text and delta and records the editor and the edit time. After that it deletes
     * removed drive documents, updates attachment links, and posts an update event with any newly
     * mentioned persons.
     */
    @Override
    public void editMicroblogPosting(final MicroblogPostingEditModel editModel, final AuthorizationCheckContextWithUserId authCtx) {
        final WorkstreamMessageId msgId = editModel.getMessageId();
        authCtx.check(msgId, StaticAction.WORKSTREAM_EDIT);

        final Set<ItemId> attachmentsOfArticle = _workstreamDAO.getAttachments(msgId).stream()
                .map(DBWorkstreamMessageAttachment::getItemId)
                .collect(Collectors.toUnmodifiableSet());
        // An empty list of deleted attachments always passes. Any id outside the current
        // attachments fails before anything is written.
        if (!attachmentsOfArticle.containsAll(editModel.getDeletedAttachments())) {
            throw new PermissionDeniedException();
        }

        // The previous delta must be read before updateAttributes, otherwise the mention diff
        // would compare the new text with itself and find no added mentions.
        final String previousQuillDelta = _workstreamDataService.getEntry(msgId).map(m -> m.getAttribute("quill_delta"))
                .orElse(null);
        final PersonId currentUserId = authCtx.getUserId();
        // The edit time is stored as milliseconds in a string. Guava's builder throws
        // NullPointerException on a null text or delta, before any write happens.
        final ImmutableMap<String, String> attributeMap = ImmutableMap.<String, String> builder()
                .put("text", editModel.getText())
                .put("quill_delta", editModel.getQuillDelta())
                .put("edited_at", String.valueOf(_clock.nowMillis()))
                .put("edited_by", String.valueOf(currentUserId.getId()))
                .build();

        _workstreamDataService.updateAttributes(msgId, attributeMap);

        handleAttachmentUpdates(editModel, currentUserId);

        // added mentions are only reported if the post was published
        final boolean isPublished = _workstreamDataService.getEntry(editModel.getMessageId())
                .map(DBWorkstreamMessage::getPublishDate)
                .isPresent();
        _eventBus.post(new MicroblogPostingUpdatedEvent(
                msgId,
                authCtx.getUserId(),
                isPublished
                        ? getAddedMentionedPersons(previousQuillDelta, editModel.getQuillDelta())
                        : ImmutableSet.of()));
    }

    /**
     * Only drive documents that deleteDocument confirms end up in the set passed as deleted.
     * Removed attachments of any other type are not passed, and new attachments go through the
     * edit processor.
     */
    private void handleAttachmentUpdates(final MicroblogPostingEditModel editModel,
            final PersonId currentUser) {
        final WorkstreamMessageId messageId = editModel.getMessageId();
        // delete first
        final ImmutableSet<ItemId> deletedDocuments = deleteDocuments(editModel.getDeletedAttachments(), currentUser);
        final ImmutableSet<ItemId> successfullyDeletedAttachments = ImmutableSet.<ItemId> builder()
                .addAll(deletedDocuments)
                .build();

        final WorkstreamDataService.AttachmentProcessorForEdits attachmentProcessor = getAttachmentProcessorForEditingPost(messageId, currentUser);
        // then update the attachments of the post
        _workstreamDataService.updateAttachments(
                messageId,
                successfullyDeletedAttachments,
                editModel.getAddedAttachments(),
                attachmentProcessor);
    }

    /**
     * Duplicates are removed first, non-drive ids are skipped, and the deletion runs inside the
     * filter, so a failed delete keeps the id out of the result. Example: [doc1, img1, doc1, doc2]
     * with doc2 failing gives {doc1}.
     */
    private ImmutableSet<ItemId> deleteDocuments(final ImmutableList<ItemId> itemIds, final PersonId currentUser) {
        return itemIds.stream()
                .distinct()
                .filter(itemId -> itemId.getType().equals(ItemType.DRIVE_DOCUMENT))
                .map(itemId -> (DriveDocumentId) itemId)
                .filter(documentId -> _driveInternalApiConnector.deleteDocument(currentUser, documentId))
                .collect(ImmutableSet.<ItemId> toImmutableSet());
    }

    /**
     * Unlike the create processors, the origin arrives as a callback argument from the data
     * service, while the message id and uploader are fixed here. The same list object is returned.
     */
    private WorkstreamDataService.AttachmentProcessorForEdits getAttachmentProcessorForEditingPost(final WorkstreamMessageId editedPostId,
            final PersonId uploaderId) {
        return (attachments, originId) -> {
            final AttachmentSavingVisitor attachmentSavingVisitor = new AttachmentSavingVisitor(
                    editedPostId,
                    _albumService,
                    _linkService,
                    uploaderId,
                    originId,
                    _transactionHelper,
                    _driveAttachmentCreator);
            for (final Attachment attachment : attachments) {
                attachment.accept(attachmentSavingVisitor);
            }
            return attachments;
        };
    }
}
