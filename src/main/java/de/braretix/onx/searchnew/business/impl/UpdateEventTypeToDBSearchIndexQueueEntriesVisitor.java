/*
 * Turns one kind of update event, chosen by which visit method the caller invokes, into the set of
 * search index queue entries that names the items to reindex and the index parts to refresh for
 * each. Every visit method works only from the item ids given at construction. entities() picks
 * the entity ids out of those ids, and the children service expands them to child entities and to
 * the documents, workstream messages or profiles below them. The settings decide whether PATH
 * entries are queued. The conversation and chat visits queue nothing.
 */
package de.braretix.onx.searchnew.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.events.shared.server.model.UpdateEventTypeVisitor;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.criteria.Restrictions;
import de.braretix.onx.searchnew.business.model.SearchIndexType;
import de.braretix.onx.searchnew.shared.server.model.DBSearchIndexQueueEntry;
import de.braretix.onx.workstream.business.WorkstreamService;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class UpdateEventTypeToDBSearchIndexQueueEntriesVisitor implements UpdateEventTypeVisitor<Set<DBSearchIndexQueueEntry>> {
    /**
     * Ids of the changed items; entities() filters the entity ids out of this set, and profile
     * lookups use it unfiltered.
     */
    private final Set<ItemId> _itemIds;
    private final EntityChildrenService _entityChildrenService;
    private final WorkstreamService _workstreamService;
    /**
     * Only isIndexPathEnabled is read, by visitEntityParent and visitEntityName, to decide whether
     * PATH entries are queued.
     */
    private final Settings _settings;

    public UpdateEventTypeToDBSearchIndexQueueEntriesVisitor(Set<ItemId> itemIds, EntityChildrenService entityChildrenService,
            WorkstreamService workstreamService, final Settings settings) {
        _itemIds = itemIds;
        _entityChildrenService = entityChildrenService;
        _workstreamService = workstreamService;
        _settings = settings;
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitEntityVisibilities() {
        // Sets.union returns a view over both sets, so an entry present in both is seen once; the
        // changed items and the drive documents and workstream messages under the changed entities
        // all get VISIBILITIES.
        return Sets.union(DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.VISIBILITIES),
                updateChildren(entities(), SearchIndexType.VISIBILITIES));
    }

    @Nonnull
    private Set<DBSearchIndexQueueEntry> updateChildren(Set<EntityId> parents, SearchIndexType... indexTypes) {
        // Only drive documents and workstream messages are requested, and every child found gets
        // the same index types passed in by the caller.
        final ImmutableSet<ItemId> children = _entityChildrenService.getChildrenOfEntities(false,
                ImmutableSet.of(ItemType.DRIVE_DOCUMENT, ItemType.WORKSTREAM_MESSAGE), parents, null);
        return DBSearchIndexQueueEntry.fromItemIds(children, indexTypes);
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitEntityUpdated() {
        return DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.ALL);
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitEntityParent() {
        // With path indexing on, each affected item gets two entries, PARENTS and PATH; with it
        // off, only a PARENTS entry.
        final SearchIndexType[] searchIndexTypes = _settings.isIndexPathEnabled() ?
                new SearchIndexType[]{SearchIndexType.PARENTS, SearchIndexType.PATH} :
                new SearchIndexType[]{SearchIndexType.PARENTS};
        final ImmutableSet<EntityId> parents = entities();
        // values() flattens the children of every parent into one collection; copying into a set
        // keeps a child listed under two parents once.
        final ImmutableSet<EntityId> childEntities = ImmutableSet.copyOf(_entityChildrenService
                .getAllEntityChildrenByParentIds(parents).values());
        // Moved entities and their child entities are both reindexed, and both also serve as
        // parents for the document and message lookup.
        final Sets.SetView<EntityId> allEntities = Sets.union(parents, childEntities);

        return Sets.union(
                DBSearchIndexQueueEntry.fromItemIds(allEntities, searchIndexTypes),
                updateChildren(allEntities, searchIndexTypes));
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitEntityName() {
        // A name change feeds only the PATH index here, so with path indexing off an empty set is
        // returned and no children are looked up.
        if (!_settings.isIndexPathEnabled()) {
            return ImmutableSet.of();
        }
        final ImmutableSet<EntityId> parents = entities();
        final ImmutableSet<EntityId> childEntities = ImmutableSet.copyOf(_entityChildrenService
                .getAllEntityChildrenByParentIds(parents).values());
        final Sets.SetView<EntityId> allEntities = Sets.union(parents, childEntities);
        // The renamed entities themselves get no PATH entry; only their child entities and the
        // documents and messages under the renamed and child entities do.
        return Sets.union(
                DBSearchIndexQueueEntry.fromItemIds(childEntities, SearchIndexType.PATH),
                    updateChildren(allEntities, SearchIndexType.PATH));
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitEntityMember() {
        // Entries from five sources are collected; the ImmutableSet keeps entries that are equal
        // to each other only once.
        ImmutableSet.Builder<DBSearchIndexQueueEntry> builder = ImmutableSet.builder();

        builder.addAll(DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.ALL));

        final ImmutableSet<EntityId> parents = entities();
        // The member-inherited child entities are the ones that receive ENTITIES_MEMBERSHIP below.
        final ImmutableCollection<EntityId> memberInheritedChildren = _entityChildrenService
                .getMemberInheritedEntityChildrenByParentIds(parents).values();

        // Parents plus member-inherited children form the parent set for the workstream message
        // lookup, so messages in inheriting child entities are refreshed too.
        final ImmutableSet.Builder<EntityId> allParentsBuilder = ImmutableSet.builder();
        allParentsBuilder.addAll(parents);
        allParentsBuilder.addAll(memberInheritedChildren);

        builder.addAll(DBSearchIndexQueueEntry.fromItemIds(memberInheritedChildren, SearchIndexType.ENTITIES_MEMBERSHIP));

        // microblogs in the entity might be visible (because of a parent container) and therefore we need to
        // update the visibilities index.
        builder.addAll(DBSearchIndexQueueEntry.fromItemIds(
                _entityChildrenService.getChildrenOfEntities(true, ImmutableSet.of(ItemType.WORKSTREAM_MESSAGE),
                        allParentsBuilder.build(), null),
                    SearchIndexType.VISIBILITIES));

        // Items visible for persons that are both in the same entity might also have changed
        builder.addAll(DBSearchIndexQueueEntry.fromItemIds(
                _entityChildrenService.getChildrenOfEntities(false,
                        ImmutableSet.of(ItemType.PROFILE), parents,
                        Restrictions.eq(CommonSearchFields.VISIBILITY_INCLUDED_ITEM_DEPENDANT_ROLES.getFieldName(),
                            StaticPredefinedRole.PERSON_MEMBER_OF_SAME_ENTITY.name())),
                SearchIndexType.VISIBILITIES));
        // workstream messages of the changed entities themselves
        builder.addAll(DBSearchIndexQueueEntry.fromItemIds(
                _entityChildrenService.getChildrenOfEntities(true,
                        ImmutableSet.of(ItemType.WORKSTREAM_MESSAGE), parents, null),
                    SearchIndexType.VISIBILITIES));

        // Workstream messages directly in the changed entities are looked up twice, via the
        // combined parent set and via parents alone, but the set holds each entry once.
        return builder.build();
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitEntityAdmin() {
        ImmutableSet.Builder<DBSearchIndexQueueEntry> builder = ImmutableSet.builder();
        
        builder.addAll(DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.ALL));
        
        final ImmutableSet<EntityId> parents = entities();
        // Only the values of the parent-to-children map are used; which parent a child came from
        // does not matter here.
        final ImmutableSetMultimap<EntityId, EntityId> adminInheritedEntityChildrenByParentIds = _entityChildrenService
                .getAdminInheritedEntityChildrenByParentIds(parents);
        final ImmutableCollection<EntityId> adminInheritedChildren = adminInheritedEntityChildrenByParentIds.values();

        final ImmutableSet.Builder<EntityId> allParentsBuilder = ImmutableSet.builder();
        allParentsBuilder.addAll(parents);
        allParentsBuilder.addAll(adminInheritedChildren);
        
        // The changed items already got ALL; their admin-inheriting child entities get only
        // ENTITIES_ADMIN.
        builder.addAll(DBSearchIndexQueueEntry.fromItemIds(adminInheritedChildren, SearchIndexType.ENTITIES_ADMIN));
        // microblogs in the entity might be visible (because of a parent container) and therefore we need to
        // update the visibilities index.
        final ImmutableSet<ItemId> childrenOfEntities =
                _entityChildrenService.getChildrenOfEntities(true, ImmutableSet.of(ItemType.WORKSTREAM_MESSAGE),
                allParentsBuilder.build(), null);
        // The messages found under the changed entities and under their admin-inheriting children
        // get VISIBILITIES.
        builder.addAll(DBSearchIndexQueueEntry.fromItemIds(childrenOfEntities, SearchIndexType.VISIBILITIES));
        
        return builder.build();
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitProfile() {
        return DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.ALL);
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitWorkstream() {
        return DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.ALL);
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitProfileVisibilities() {
        // The profiles get VISIBILITIES, and so do the workstream messages that have them as
        // origin.
        return Sets.union(
                DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.VISIBILITIES),
                updateProfileChildrenVisibilities()
        );
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitProfileContact() {
        // A contact change reindexes the profiles fully, but their workstream messages only for
        // visibilities.
        return Sets.union(DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.ALL),
                updateProfileChildrenVisibilities());
    }

    @Nonnull
    private ImmutableSet<DBSearchIndexQueueEntry> updateProfileChildrenVisibilities() {
        // The builder copies the entries into an ImmutableSet, matching the declared return type.
        final ImmutableSet.Builder<DBSearchIndexQueueEntry> builder = ImmutableSet.builder();
        builder.addAll(DBSearchIndexQueueEntry.fromItemIds(
                _workstreamService.getWorkstreamMessageIdsByOrigins(_itemIds), SearchIndexType.VISIBILITIES));
        return builder.build();
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitEntityVersionPublished() {
        // Published versions reindex the changed items fully, while the documents and messages
        // under the changed entities get only EXPIRATION.
        return Sets.union(
                DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.ALL),
                updateChildren(entities(), SearchIndexType.EXPIRATION));
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitEntityVersionArchived() {
        // Archiving refreshes only EXPIRATION, for both the changed items and the documents and
        // messages under the changed entities.
        return Sets.union(
                DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.EXPIRATION),
                updateChildren(entities(), SearchIndexType.EXPIRATION));
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitEntityVersionStatusUpdated() {
        // Handled like a published version: the changed items get ALL and the children below the
        // changed entities get EXPIRATION.
        return Sets.union(
                DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.ALL),
                updateChildren(entities(), SearchIndexType.EXPIRATION));
    }

    @Nonnull
    private ImmutableSet<EntityId> entities() {
        // filter(Class) keeps only items that are EntityId instances. For example, items {entity
        // E, profile P} give {E}; with no entities the result is empty.
        return FluentIterable.from(_itemIds).filter(EntityId.class).toSet();
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitCommentParentUpdate() {
        // The map values are the workstream message ids the service returns for these items as
        // attachments.
        final ImmutableMap<ItemId, WorkstreamMessageId> workstreamEntryIdsForAttachments =
                _workstreamService.getMicroblogEntryIdsByAttachments(_itemIds);
        // Both the items and those messages get COMMENTS entries, so a message reflects comment
        // changes on its attachments.
        return DBSearchIndexQueueEntry.fromItemIds(
                FluentIterable.from(_itemIds).append(workstreamEntryIdsForAttachments.values()),
                SearchIndexType.COMMENTS);
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitSubscriberUpdate() {
        // Only the SUBSCRIBERS index part of the changed items is refreshed.
        return DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.SUBSCRIBERS);
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitEntityModifyDateUpdated() {
        // Only the modify date is refreshed, for entity and profile events alike.
        return DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.MODIFY_DATE);
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitProfileMofifyDateUpdate() {
        return DBSearchIndexQueueEntry.fromItemIds(_itemIds, SearchIndexType.MODIFY_DATE);
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitConversationUpdate() {
        // Conversation and chat message events produce no search index work in this visitor.
        return ImmutableSet.of();
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitConversationDelete() {
        return ImmutableSet.of();
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitChatMessageUpdate() {
        return ImmutableSet.of();
    }

    @Override
    public Set<DBSearchIndexQueueEntry> visitConversationCreate() {
        return ImmutableSet.of();
    }
}
