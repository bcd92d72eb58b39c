/*
 * Stores and reads workstream messages, their key/value attributes and their attached items
 * through named iBatis statements run by one statement builder. Writes that touch several rows run
 * inside a TransactionHelper callback, and repeated inserts or deletes are grouped with the
 * builder's batch call. Reads that return whole messages load the message rows first, then fill in
 * attributes with a second query keyed by message id (joinAttributes), changing the loaded objects
 * in place. The feed queries share one parameter map built by packWorkstreamQueryParameters, and
 * each of them returns an empty result without querying when the caller has no roles.
 */
package de.braretix.onx.workstream.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.business.WorkstreamTypeAttributeValue;
import de.braretix.onx.workstream.integration.persistence.WorkstreamDAO;
import de.braretix.onx.workstream.integration.persistence.model.DBWorkstreamMessageAttachment;
import de.braretix.onx.workstream.shared.model.DBAttributesType;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterContext;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterModel;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.util.WorkstreamFilterMessageTypes;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service
public class IbatisWorkstreamDAO implements WorkstreamDAO {

    /**
     * Wraps every multi-statement write (saveEntry, the attachment batches, updateAttributes) so
     * its statements run in one transaction callback.
     */
    private final TransactionHelper _transactionHelper;
    private final ConfigFileService _configFileService;
    /**
     * Runs every statement in this class; each call names the statement id, then supplies
     * parameters and picks the result shape.
     */
    private final IbatisStatementBuilder _ibatisBuilder;

    @Autowired
    @ParametersAreNonnullByDefault
    public IbatisWorkstreamDAO(StatementBuilderFactory statementBuilderFactory,
            TransactionHelper transactionHelper, ConfigFileService configFileService) {
        _transactionHelper = transactionHelper;
        _configFileService = configFileService;
        // Created once for the name "Workstream" and reused by all methods; the statement ids used
        // below are resolved by this builder.
        _ibatisBuilder = statementBuilderFactory.ibatistStatementBuilder("Workstream");
    }

    /**
     * Issues one insertAttribute per map entry and is only called from inside a batch callback, so
     * the inserts are grouped; an empty map issues nothing.
     */
    private void insertAttributesBatched(WorkstreamMessageId entryId, Map<String, String> attributes) {
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            String k = e.getKey();
            _ibatisBuilder.insert("insertAttribute").param("entry_id", entryId, "key", k, "value", e.getValue());
        }
    }

    /**
     * Runs the updateAttribute statement once per entry with the same three parameters as the
     * insert; updateAttributes calls it before insertAttributesBatched in the same batch.
     */
    private void updateAttributesBatched(WorkstreamMessageId entryId, Map<String, String> attributes) {
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            String k = e.getKey();
            _ibatisBuilder.insert("updateAttribute").param("entry_id", entryId, "key", k, "value", e.getValue());
        }
    }

    @Override
    public WorkstreamMessageId saveEntry(DBWorkstreamMessage entry) {
        // The message row is inserted first because its returned id is the entry_id every
        // attribute row needs; message and attributes are written in the same transaction
        // callback.
        return _transactionHelper.doInTransaction(transactionStatus -> {
            WorkstreamMessageId entryId = _ibatisBuilder.insert("insertWorkstreamEntry").param(entry).get();
            final Map<String, String> attributes = entry.getAttributes();
            // An empty attribute map skips the batch entirely, so a message without attributes
            // costs a single insert.
            if (!attributes.isEmpty())
                _ibatisBuilder.batch(sqlMapClient -> insertAttributesBatched(entryId, attributes));
            return entryId;
        });
    }

    @Override
    public ImmutableSet<DBWorkstreamMessageAttachment> getAttachments(WorkstreamMessageId messageId) {
        return _ibatisBuilder.select("getAttachmentsForWorkstreamMessage")
                .param("entry_id", messageId.getId()).asSet();
    }

    @Override
    public void updateAttachments(WorkstreamMessageId messageId, Set<ItemId> newAttachments) {
        // Only the rows for items in newAttachments are deleted, in their own transaction, and
        // those items are then reinserted with fresh positions 0..n-1 in a second transaction.
        deleteAttachments(messageId, newAttachments);
        _transactionHelper.doInTransactionWithoutResult(status ->
                _ibatisBuilder.batch(sqlMapClient ->
                        batchInsertAttachments(messageId, newAttachments)));
    }

    @Override
    public void saveAttachment(WorkstreamMessageId messageId, ItemId attachmentId, int attachmentPosition) {
        // Writes one row with the caller's position directly, without a batch or a transaction of
        // its own.
        persistAttachment(new DBWorkstreamMessageAttachment(messageId, attachmentId, attachmentPosition));
    }

    @Override
    public void saveAttachments(WorkstreamMessageId messageId, Set<ItemId> attachmentIds) {
        _transactionHelper.doInTransactionWithoutResult(status ->
                _ibatisBuilder.batch(sqlMapClient ->
                        batchInsertAttachments(messageId, attachmentIds)));
    }

    /**
     * Positions follow the set's iteration order: a set iterated as a, b, c gets positions 0, 1,
     * 2. Callers wrap this in a batch and a transaction.
     */
    private void batchInsertAttachments(WorkstreamMessageId messageId, Set<ItemId> attachmentIds) {
        int index = 0;
        for (ItemId attachmentId : attachmentIds) {
            persistAttachment(new DBWorkstreamMessageAttachment(messageId, attachmentId, index));
            index++;
        }
    }

    private void persistAttachment(@Nonnull DBWorkstreamMessageAttachment attachment) {
        // The entry id is passed unwrapped via getId(), while the item id is passed as the object
        // itself.
        _ibatisBuilder.insert("insertAttachment")
                .param("entry_id", attachment.getEntryId().getId(), "item_id", attachment.getItemId(), "position", attachment.getPosition());
    }

    @Override
    public ImmutableList<DBWorkstreamMessage> getWorkstream(
            ItemId itemId, Date offset, Date sinceDate,
            Integer max, WorkstreamFilterModel filter, PersonId personId,
            Set<String> roles,
            ImmutableSet<ItemId> originIds) {

        // With no roles the query is never run and an empty list is returned.
        if (roles.isEmpty()) {
            return ImmutableList.of();
        }

        HashMap<String, Object> params = packWorkstreamQueryParameters(itemId, offset, sinceDate,
                max, filter, personId, roles, originIds);

        ImmutableList<DBWorkstreamMessage> entries = _ibatisBuilder.select("getWorkstream")
                .param(params).asList();

        // Attributes are set on the same objects held in the returned list; uniqueIndex only
        // builds a temporary id lookup and fails if two rows share an id.
        if (!entries.isEmpty()) {
            joinAttributes(Maps.uniqueIndex(entries, Identifiables.toId()));
        }

        return entries;
    }

    @Override
    public void publish(Set<WorkstreamMessageId> messageIds, Date publishDate) {
        // Sets the same publishDate on every id in messageIds, with the set handed to partition
        // under the "ids" key.
        _ibatisBuilder.update("publishWorkstreamMessage")
                .partition("ids", messageIds, "publishDate", publishDate);
    }

    @Nonnull
    @ParametersAreNonnullByDefault
    private HashMap<String, Object> packWorkstreamQueryParameters(ItemId itemId, @Nullable Date offset,
            @Nullable Date sinceDate, @Nullable Integer max, WorkstreamFilterModel filter,
            @Nullable PersonId personId, Set<String> roles, ImmutableSet<ItemId> originIds) {
        // Keys must match the parameter names in the SQL map. "published" is always TRUE here, and
        // nullable arguments such as max, offset, maxage and person_id are stored as null rather
        // than left out.
        HashMap<String, Object> params = new HashMap<>();
        params.put("item_id", itemId);
        params.put("published", Boolean.TRUE);
        params.put("max", max);
        params.put("offset", offset);
        params.put("maxage", sinceDate);
        params.put("person_id", personId);
        params.put("roles", IbatisDAOUtil.toIbatisList(roles));
        params.put("originIds", IbatisDAOUtil.toIbatisList(originIds));

        params.put("filter_context", filter.getContext());
        addOriginsToParams(params, filter.getOrigins());
        // Flags are the string "t" and are only present when they apply: DIRECT_SUBSCRIPTIONS sets
        // only this flag, INDIRECT_ENTITY_SUBSCRIPTIONS only the next one, INDIRECT_SUBSCRIPTIONS
        // sets both, and any other context sets neither.
        if (filter.getContext() == WorkstreamFilterContext.DIRECT_SUBSCRIPTIONS
                || filter.getContext() == WorkstreamFilterContext.INDIRECT_SUBSCRIPTIONS) {
            params.put("filter_context_direct_or_indirect_subs", "t");
        }
        if (filter.getContext() == WorkstreamFilterContext.INDIRECT_ENTITY_SUBSCRIPTIONS
                || filter.getContext() == WorkstreamFilterContext.INDIRECT_SUBSCRIPTIONS) {
            params.put("filter_context_indirect_entity_or_indirect_subs", "t");
        }

        // A null result from toMessageTypes is stored as null under filter_message_types instead
        // of being converted to a list.
        final ImmutableSet<WorkstreamMessageType> filterMessageTypes = WorkstreamFilterMessageTypes.toMessageTypes(filter.getMessageTypes());
        params.put("filter_message_types", filterMessageTypes == null ? null : IbatisDAOUtil.toIbatisList(filterMessageTypes));
        return params;
    }

    /**
     * Adds the "origins" key only when the feed really has to be narrowed. A null or empty set,
     * "ALL_ENTITIES", or a set covering every configured entity type adds nothing. Example: with
     * configured types {A, B}, origins {A, B, C} adds nothing, while origins {A} stores [A].
     */
    private void addOriginsToParams(@Nonnull HashMap<String, Object> params,
            @Nullable ImmutableSet<String> origins) {
        if (CollectionUtil.isEmpty(origins)) {
            return;
        }
        if (origins.contains("ALL_ENTITIES") || origins.containsAll(getAllEntityTypes())) {
            // all origins are requested, so no origin restrictions are needed
            return;
        }
        params.put("origins", IbatisDAOUtil.toIbatisList(origins));
    }

    @Nonnull
    private ImmutableSet<String> getAllEntityTypes() {
        return ImmutableSet.copyOf(Iterables
                .transform(_configFileService.getConfigFile().getEntityTypes(), EntityType.TO_NAME));
    }

    @Override
    public ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getEntries(Set<WorkstreamMessageId> ids) {
        // Rows are keyed by their "id" column; attributes are joined only when at least one
        // message was found.
        ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> res = _ibatisBuilder.select("getEntries")
                .partition(ids).asMap("id", null);
        if (!res.isEmpty()) {
            joinAttributes(res);
        }
        return res;
    }

    /**
     * Runs one getAttributes query over the map's keys. For each returned row it wraps the numeric
     * entry id in a WorkstreamMessageId, looks up that message in res and sets the key/value on
     * it. Only the message objects are changed, so immutable maps can be passed in, and the same
     * map is returned so callers can chain.
     */
    @Nonnull
    private <M extends Map<WorkstreamMessageId, DBWorkstreamMessage>> M joinAttributes(@Nonnull M res) {
        _ibatisBuilder.select("getAttributes").partition(res.keySet())
                .executeWithConsumer((Consumer<DBAttributesType>) att -> res
                        .get(new WorkstreamMessageId(att.getEntryId().longValue()))
                        .setAttribute(att.getKey(), att.getValue()));
        return res;
    }

    @Override
    public DBWorkstreamMessage getEntryByOriginAndType(ItemId originId, WorkstreamMessageType type) {
        DBWorkstreamMessage res = _ibatisBuilder.select("getEntryByOriginAndType")
                .param("type", type, "originId", originId).asObject();
        // asObject yields null when no row matches; only a found message is wrapped in a one-entry
        // map to receive its attributes.
        if (res != null) {
            joinAttributes(ImmutableMap.of(res.getId(), res));
        }
        return res;
    }

    @Override
    public ImmutableSet<WorkstreamMessageId> getMessagesByAttributes(
            Set<WorkstreamTypeAttributeValue> typeAndAttributes) {
        // Returns only message ids, so no attributes are loaded here.
        return _ibatisBuilder.select("getMessagesByAttributes")
                .partition(typeAndAttributes)
                .asSet();
    }

    @Override
    public void updateModifiedAt(WorkstreamMessageId id, Date date) {
        // Updates a single row with no transaction wrapper of its own.
        _ibatisBuilder.update("updateModifiedAt").param("id", id, "date", date);
    }

    @Override
    public DBWorkstreamMessage getMessageAttachedTo(ItemId forItem) {
        DBWorkstreamMessage res = _ibatisBuilder.select("getMessageAttachedTo")
                .param("forItem", forItem).asObject();
        // A message is only enriched when found; callers receive null otherwise.
        if (res != null) {
            joinAttributes(ImmutableMap.of(res.getId(), res));
        }
        return res;
    }

    @Override
    public ImmutableMap<ItemId, WorkstreamMessageId> getWorkstreamEntryIdsByAttachments(
            Set<? extends ItemId> attachmentIds) {
        // Maps each attachment item id (column "key") to the message id (column "value") it
        // belongs to.
        return _ibatisBuilder.select("getWorkstreamEntryIdsByAttachments")
                .partition(attachmentIds).asMap("key", "value");
    }

    @Override
    public ImmutableMap<ItemId, WorkstreamMessageId> getMicroblogEntryIdsByAttachments(
            Set<? extends ItemId> attachmentIds) {
        return _ibatisBuilder.select("getMicroblogEntryIdsByAttachments")
                .partition(attachmentIds).asMap("key", "value");
    }

    @Override
    public ImmutableSet<WorkstreamMessageId> getWorkstreamMessageIdsByOrigins(
            Set<? extends ItemId> originIds) {
        return _ibatisBuilder.select("getWorkstreamMessageIdsByOrigins")
                .partition(originIds).asSet();
    }

    @Override
    public ImmutableListMultimap<WorkstreamMessageId, ItemId> getAttachedItemIds(Set<WorkstreamMessageId> ids) {
        // A list multimap because one message can hold several attached items.
        return _ibatisBuilder.select("getAttachments").
                partition(ids).asListMultimap("key", "value");
    }

    @Override
    public void deleteEntriesByIds(Set<WorkstreamMessageId> ids) {
        _ibatisBuilder.delete("deleteEntriesByIds").partition(ids);
    }

    @Override
    public ImmutableMap<WorkstreamMessageId, Date> getNewMessagesSince(ItemId itemId,
            Date sinceDate, WorkstreamFilterModel filter, PersonId personId, Set<String> roles) {

        // Mirrors getWorkstream's role check; the query reuses the feed parameters without offset
        // and max and with an empty originIds list.
        if(roles.isEmpty()) {
            return ImmutableMap.of();
        }

        // Each row yields a message id and its date, taken from the "id" and "date" columns.
        return _ibatisBuilder.select("getNewMessagesSince")
                .param(packWorkstreamQueryParameters(itemId, null, sinceDate, null,
                        filter, personId, roles, ImmutableSet.of()))
                .asMap("id", "date");
    }

    @Override
    @Nonnull
    public ImmutableSet<WorkstreamMessageId> getNewMessagesByOthersSince(ItemId itemId,
            @Nullable Date sinceDate, WorkstreamFilterModel filter,
            @Nullable PersonId personId, Set<String> roles) {

        // Same parameter map as getNewMessagesSince, but only the matching ids are returned.
        if(roles.isEmpty()) {
            return ImmutableSet.of();
        }

        return _ibatisBuilder.select("getNewMessagesByOthersSince")
                .param(packWorkstreamQueryParameters(itemId, null, sinceDate, null,
                        filter, personId, roles, ImmutableSet.of()))
                .asSet();
    }


    @Override
    public void deleteAttachment(WorkstreamMessageId messageId, ItemId attachmentId) {
        // Deletes one attachment row; when called from deleteAttachments the statement is queued
        // into the surrounding batch.
        _ibatisBuilder.delete("deleteAttachment").
                param("entryId", messageId, "attachmentId", attachmentId);
    }

    @Override
    public void deleteAttachments(WorkstreamMessageId messageId, Set<ItemId> attachmentIds) {
        // Each item triggers one deleteAttachment call inside a single batch and transaction
        // callback; an empty set still opens both but issues no delete.
        _transactionHelper.doInTransactionWithoutResult(status ->
                _ibatisBuilder.batch(sqlMapClient ->
                        attachmentIds.forEach(attachmentId ->
                                deleteAttachment(messageId, attachmentId))));
    }

    @Override
    public ImmutableMap<EntityId, DateTime> getNewestWorkstreamDateIndirect(Set<? extends EntityId> entityIds) {
        // Returns per entity the "lastModified" value of the "getNewestWorkstreamDateIndirect"
        // query, keyed by "entityId".
        return _ibatisBuilder.select("getNewestWorkstreamDateIndirect")
                .partition(entityIds).asMap("entityId", "lastModified");
    }

    @Override
    public ImmutableMap<EntityId, DateTime> getNewestWorkstreamDateDirect(Set<? extends EntityId> entityIds) {
        return _ibatisBuilder.select("getNewestWorkstreamDateDirect")
                .partition(entityIds).asMap("entityId", "lastModified");
    }

    @Override
    public void updateAttributes(WorkstreamMessageId msgId, Map<String, String> attributes) {
        // An empty map returns before any transaction is opened.
        if (attributes.isEmpty())
            return;
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                _ibatisBuilder.batch(new IbatisStatementBuilder.BatchCallback() {
                    @Override
                    public void execute(SqlMapClient sqlMapClient) throws SQLException {
                        // All updateAttribute statements are queued before all insertAttribute
                        // statements, and both sets share one batch and one transaction.
                        updateAttributesBatched(msgId, attributes);
                        insertAttributesBatched(msgId, attributes);
                    }
                });
            }
        });
    }

    @Override
    public ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getMessagesForTypeAndSubject(Set<WorkstreamMessageType> types,
            Set<? extends ItemId> subjects) {

        // An empty type set returns early; an empty subjects set is still sent to the query.
        if (types.isEmpty()) {
            return ImmutableMap.of();
        }

        // The types are copied into an ArrayList for the statement, the result is keyed by each
        // message's getId(), and attributes are filled in before returning.
        return joinAttributes(_ibatisBuilder
                .select("getMessagesForTypeAndSubject")
                .partition("subjects", subjects, "types", new ArrayList<>(types)).asMap(DBWorkstreamMessage::getId));

    }

    @Override
    public ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> getMessagesForTypeSubjectAndAttribute(
            WorkstreamMessageType type, ItemId subject, String attributeKey, String attribuateValue) {
        // Uses selectDbSpecific rather than select, and the four values are passed as named
        // parameters; the keyed result gets its attributes joined like the other message reads.
        return joinAttributes(_ibatisBuilder
                .selectDbSpecific("getMessagesForTypeSubjectAndAttribute")
                .param("type", type, "subject", subject, "attributeKey", attributeKey, "attributeValue", attribuateValue)
                .asMap(DBWorkstreamMessage::getId));
    }

    @Override
    public int forAllWorkstreamImages(int chunkSize, Consumer<ImmutableMap<AlbumImageId, WorkstreamMessageId>> consumer) {
        // Runs with no parameters and passes each chunk of at most chunkSize imageId-to-messageId
        // pairs to the consumer; the int returned is whatever consumeChunkedMap reports.
        return _ibatisBuilder.select("getAttachedImageIds")
                .noParam().consumeChunkedMap(chunkSize, "imageId", "messageId", consumer);
    }

    @Override
    public ImmutableSetMultimap<EntityId, WorkstreamMessageId> getAllScheduledWorkstreamIds(Set<EntityId> parentIds) {
        // The parent ids are copied into a list for the statement, and results are grouped as a
        // set multimap from origin id to message id.
        return _ibatisBuilder.select("selectAllScheduledPosts").param("originIds", new ArrayList<>(parentIds))
                .asSetMultimap("originId", "messageId");
    }

    @Override
    public void forAllPublishedWorkstreamMessages(
            int chunkSize,
            Set<EntityId> parentIds,
            Consumer<ImmutableSet<WorkstreamMessageId>> consumer) {

        // Like the scheduled-posts query, but the published post ids are handed to the consumer in
        // chunks instead of being returned at once.
        _ibatisBuilder.select("selectAllPublishedPosts").param("originIds", new ArrayList<>(parentIds))
                .consumeChunkedSet(chunkSize, consumer);
    }
}
