/*
 * Keeps stored role visibility and entity parent data up to date through a persistent queue of
 * typed visibility events. Event-bus handlers turn entity changes into queue rows keyed by entity
 * id. processEvents drains the queue in batches and merges the rows for each entity. For each
 * batch it writes the role names that may read entity details and the parent data, then enqueues
 * follow-up events for direct children, and only then deletes the rows it handled. Membership
 * changes are handled at once unless they are bulk or come from a thread marked as an import.
 */
package de.braretix.onx.visibility.business.impl;

import static de.braretix.onx.visibility.shared.server.model.VisibilityEventType.ENTITY_ADMINS;
import static de.braretix.onx.visibility.shared.server.model.VisibilityEventType.ENTITY_DELETED;
import static de.braretix.onx.visibility.shared.server.model.VisibilityEventType.ENTITY_MEMBERS;
import static de.braretix.onx.visibility.shared.server.model.VisibilityEventType.ENTITY_MEMBER_ROLES;
import static de.braretix.onx.visibility.shared.server.model.VisibilityEventType.ENTITY_PARENTS;
import static de.braretix.onx.visibility.shared.server.model.VisibilityEventType.ENTITY_VISIBILITY;

import com.google.common.base.Functions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.ProfileRole;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.business.events.EntityAdminChangedEvent;
import de.braretix.onx.container.business.events.EntityCreatedEvent;
import de.braretix.onx.container.business.events.EntityMemberRolesChangedEvent;
import de.braretix.onx.container.business.events.EntityMembershipChangedEvent;
import de.braretix.onx.container.business.events.EntityParentsChangedEvent;
import de.braretix.onx.container.business.events.EntityPrivacyChangedEvent;
import de.braretix.onx.container.business.events.ItemDeletedEvent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.monitoring.business.QueueStatisticsService;
import de.braretix.onx.monitoring.business.model.QueueName;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.searchnew.business.RolesSearchService;
import de.braretix.onx.searchnew.business.impl.RolesSearchServiceImpl;
import de.braretix.onx.visibility.business.VisibilityService;
import de.braretix.onx.visibility.business.VisibilityUpdateService;
import de.braretix.onx.visibility.business.VisibilityWriteDataService;
import de.braretix.onx.visibility.integration.persistence.ItemVisibilityEventDAO;
import de.braretix.onx.visibility.shared.model.db.DBItemVisibilityEvent;
import de.braretix.onx.visibility.shared.model.db.ItemVisibilityEventId;
import de.braretix.onx.visibility.shared.server.model.VisibilityEventType;

import java.time.Duration;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service("visibilityService")
@Lazy(false)
@ParametersAreNonnullByDefault
public class VisibilityServiceImpl implements ServerEventHandler, VisibilityService, VisibilityUpdateService {

    private static final Logger LOG = LoggerFactory.getLogger(VisibilityServiceImpl.class);

    /**
     * The only action whose needed roles are computed, so the stored visibility of an entity means
     * who may read its details.
     */
    private static final ImmutableSet<? extends Action> ENTITY_READ_DETAILS = ImmutableSet
            .of(StaticEntityAction.ENTITY_READ_DETAILS);

    /**
     * Age in milliseconds (15 minutes is 900,000 ms) handed to unlockStuckEvents before every
     * fetch.
     */
    private static final long UNLOCK_EVENT_TIME = Duration.ofMinutes(15).toMillis();

    /**
     * Maximum rows fetched per batch; the map built from them can hold fewer entries, since rows
     * for one entity are merged and rows for other item types are dropped.
     */
    private static final int QUEUE_FETCH_SIZE = 50;

    /**
     * Per-thread import flag, false until markCurrentThreadAsImport sets it; it stays set on that
     * thread until it is set again with false.
     */
    private static final ThreadLocal<Boolean> IS_IMPORT = new ThreadLocal<Boolean>() {

        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }

    };

    private final EntityService _entityService;

    private final VisibilityWriteDataService _visibilityWriteDataService;

    private final AuthorizationContextProvider _authorizationContextProvider;

    private final ItemService _itemService;

    private final RolesSearchService _rolesSearchService;

    /**
     * The event queue: handlers insert into it, and processEvents fetches from it and deletes from
     * it.
     */
    private final ItemVisibilityEventDAO _itemVisibilityEventDAO;

    private final EntityChildrenService _entityChildrenService;

    private final ConfigFileService _configFileService;

    private final QueueStatisticsService _queueStatService;

    @Autowired
    public VisibilityServiceImpl(final EntityService entityService,
            final VisibilityWriteDataService visibilityWriteDataService,
            final AuthorizationContextProvider authorizationContextProvider, final ItemService itemService,
            final RolesSearchService rolesSearchService, final ItemVisibilityEventDAO itemVisibilityEventDAO,
            final EntityChildrenService entityChildrenService, final ConfigFileService configFileService,
            final QueueStatisticsService queueStatService) {
        _entityService = entityService;
        _visibilityWriteDataService = visibilityWriteDataService;
        _authorizationContextProvider = authorizationContextProvider;
        _itemService = itemService;
        _rolesSearchService = rolesSearchService;
        _itemVisibilityEventDAO = itemVisibilityEventDAO;
        _entityChildrenService = entityChildrenService;
        _configFileService = configFileService;
        _queueStatService = queueStatService;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * de.braretix.onx.visibility.business.VisibilityUpdateService#processEvents()
     */
    @Override
    public void processEvents() {
        // Fetching once before the loop lets an empty queue return without any log output.
        ImmutableMap<ItemId, VisibilityEvent<?>> events = getNextEvents();
        if (events.isEmpty()) {
            return;
        }

        int processed = 0;
        while (!events.isEmpty()) {
            LOG.info("Processing {} visibility event(s)...", events.size());
            // Follow-up child events inserted while a batch is handled become queue rows and may
            // come back in a later round of this same loop, so propagation down the hierarchy can
            // go one level per round.
            handleVisibilityEvents(events);
            // Counts merged entities, not queue rows: 50 rows touching 3 entities add 3.
            processed += events.size();

            events = getNextEvents();
        }
        LOG.info("Finished processing {} visibility event(s).", processed);
    }

    /**
     * Loads the items behind the events, applies the entity updates, and only then deletes the
     * handled queue rows, so a failure during handling skips the delete. For an immediate
     * membership change the event carries no row ids and the delete set is empty.
     */
    private void handleVisibilityEvents(final ImmutableMap<? extends ItemId, ? extends VisibilityEvent<?>> events) {
        FluentIterable<? extends VisibilityEvent<?>> fluentEvents = FluentIterable.from(events.values());

        // Items that no longer exist are absent from this map; updateItems treats them as deleted
        // and propagateEvents skips them.
        ImmutableMap<ItemId, Item<? extends ItemId>> items = _itemService.getByIds(events.keySet());

        // The cast through a wildcard map is needed because ImmutableMap is not covariant in its
        // value type; the map is only read.
        handleEntityVisibilityEvents(Iterables.filter(events.values(), EntityVisibilityEvent.class),
                (ImmutableMap<ItemId, Item<?>>) (ImmutableMap<?, ?>) items);

        // Gathers the ids of every queue row that was merged into each handled event.
        _itemVisibilityEventDAO
                .deleteByIds(fluentEvents.transformAndConcat(VisibilityEvent.TO_EVENT_IDS).toSet());
    }

    @Nonnull
    private ImmutableMap<ItemId, VisibilityEvent<?>> getNextEvents() {
        _itemVisibilityEventDAO.unlockStuckEvents(UNLOCK_EVENT_TIME);

        ImmutableList<DBItemVisibilityEvent> events = _itemVisibilityEventDAO.fetchNextEvents(QUEUE_FETCH_SIZE);
        if (events.isEmpty()) {
            return ImmutableMap.of();
        }

        // Dequeue statistics are reported per fetched row, including rows skipped below.
        _queueStatService.itemsDequeued(QueueName.ITEM_VISIBILITY,
                FluentIterable.from(events).transform(DBItemVisibilityEvent::getCreatedAt).toList());

        HashMultimap<GlobalId, ItemVisibilityEventId> itemToEventIdMap = HashMultimap.create();
        ImmutableSetMultimap.Builder<GlobalId, VisibilityEventType> itemToEventTypeBuilder = ImmutableSetMultimap
                .builder();

        for (DBItemVisibilityEvent event : events) {
            GlobalId itemId = event.getItemId();

            Set<VisibilityEventType> eventTypes = event.getEventTypesSet();
            Set<VisibilityEventType> eventTypesToAdd;
            // A row with no types stands for a full rebuild of an entity: parents, visibility,
            // admins and members, which is the same set onEntityCreated enqueues.
            // ENTITY_MEMBER_ROLES and ENTITY_DELETED are not part of it.
            if (!eventTypes.isEmpty()) {
                eventTypesToAdd = eventTypes;
            } else {
                // events without types are only handled for entities
                if (!(itemId instanceof EntityId)) {
                    continue;
                }
                eventTypesToAdd = EnumSet.of(ENTITY_PARENTS, ENTITY_VISIBILITY, ENTITY_ADMINS, ENTITY_MEMBERS);
            }

            // Rows for the same item merge here: rows (E1, {ADMINS}) and (E1, {MEMBERS}) give one
            // entry with both row ids and the types {ADMINS, MEMBERS}. Duplicate types collapse
            // because both maps are set multimaps.
            itemToEventIdMap.put(itemId, event.getId());
            itemToEventTypeBuilder.putAll(itemId, eventTypesToAdd);
        }

        ImmutableSetMultimap<GlobalId, VisibilityEventType> itemToEventTypeMap =
                itemToEventTypeBuilder.build();

        ImmutableMap.Builder<ItemId, VisibilityEvent<?>> result = ImmutableMap.builder();
        for (Entry<GlobalId, Collection<ItemVisibilityEventId>> itemEventIds : itemToEventIdMap
                .asMap().entrySet()) {
            GlobalId itemId = itemEventIds.getKey();
            ImmutableSet<ItemVisibilityEventId> eventIds = ImmutableSet.copyOf(itemEventIds.getValue());
            ImmutableSet<VisibilityEventType> eventTypes = itemToEventTypeMap.get(itemId);
            // Only entity ids become events; rows for other item ids get no entry in the result.
            if (itemId instanceof EntityId) {
                result.put(itemId,
                        new EntityVisibilityEvent(eventTypes, eventIds, (EntityId) itemId));
            }
        }

        return result.build();
    }

    /**
     * Writes parent data for entities with ENTITY_PARENTS, then removes parent and child data for
     * entities with ENTITY_DELETED. Each updated entity is also mapped to itself: E2 with parent
     * E1 gives {E2→E1, E2→E2}. An entity without parents therefore still reaches setEntityParents
     * with its self entry.
     */
    private void updateEntityParents(final ImmutableSetMultimap<VisibilityEventType, EntityId> events) {
        ImmutableSet<EntityId> toUpdate = events.get(ENTITY_PARENTS);
        ImmutableSetMultimap<EntityId, EntityId> parents = _entityChildrenService.getAllEntityParents(toUpdate);
        ImmutableSetMultimap<EntityId, EntityId> parentsToSet = ImmutableSetMultimap.<EntityId, EntityId> builder()
                .putAll(parents)
                .putAll(FluentIterable.from(toUpdate).toMap(Functions.identity())
                        .entrySet())
                .build();
        _visibilityWriteDataService.setEntityParents(parentsToSet);
        _visibilityWriteDataService.deleteParentsAndChildren(events.get(ENTITY_DELETED));
    }

    /**
     * Builds, for each item id, an origin type and the role names that may perform the given
     * actions. Static roles are added by name. Item-dependent roles are resolved to persons, and
     * each person is added as a profile role name. Both maps go to a single write call.
     */
    private void updateItems(final Set<? extends GlobalId> itemIds,
            final Map<ItemId, Item<?>> items,
            final Set<? extends Action> actions) {
        ImmutableMap<ItemId, ImmutableSetMultimap<Action, Role>> allNeededRoles = getNeededRolesForActionsOnItem(
                itemIds, actions);

        ImmutableSetMultimap.Builder<GlobalId, Role> itemDependentRolesBuilder = ImmutableSetMultimap.builder();

        ImmutableMap.Builder<GlobalId, String> itemIdsAndOriginType = ImmutableMap.builder();

        ImmutableSetMultimap.Builder<GlobalId, String> rolesPerItem = ImmutableSetMultimap.builder();
        for (GlobalId itemId : itemIds) {
            Item<?> item = items.get(itemId);
            Multimap<Action, ? extends Role> neededRoles = allNeededRoles.get(itemId);
            // Missing items, deleted or inactive profiles and items without needed roles are
            // written with an empty origin type and no roles. Each id is added once, since itemIds
            // is a set, so the map builder never sees a duplicate key.
            if (isItemDeleted(item) || neededRoles == null) {
                itemIdsAndOriginType.put(itemId, "");
                continue;
            }
            itemDependentRolesBuilder.putAll(itemId,
                    RolesSearchServiceImpl.getItemDependantRoles(neededRoles, actions));
            itemIdsAndOriginType.put(itemId, getOriginType(item));
            ImmutableSet<Role> roles = RolesSearchServiceImpl.getStaticRoles(neededRoles, actions);
            rolesPerItem.putAll(itemId, AuthorityUtil.names(roles));
        }

        ImmutableSetMultimap<GlobalId, Role> itemDependantRoles = itemDependentRolesBuilder.build();
        // One lookup resolves every item-dependent role of the whole batch. The result is indexed
        // by role and then by item, so the loop below picks out the persons of each role for its
        // own item.
        ImmutableMap<? extends Role, ImmutableSetMultimap<ItemId, PersonId>> personForItemDependantRoles =
                _rolesSearchService.getPersonIdsForItemDependantRoles(itemDependantRoles);
        for (Entry<GlobalId, Role> e : itemDependantRoles.entries()) {
            Role role = e.getValue();
            GlobalId itemId = e.getKey();

            ImmutableSetMultimap<ItemId, PersonId> personsPerRole = personForItemDependantRoles.get(role);
            // A role with no resolved persons adds no names.
            if (personsPerRole != null) {
                for (PersonId person : personsPerRole.get(itemId)) {
                    rolesPerItem.put(itemId, new ProfileRole(person).getName());
                }
            }
        }

        _visibilityWriteDataService.setItemRoleVisibilities(itemIdsAndOriginType.build(), rolesPerItem.build());
    }

    @Nonnull
    private String getOriginType(final Item<?> item) {
        if (item instanceof EntityItem) {
            return ((EntityItem) item).getEntity().getType().getName();
        } else if (item instanceof ProfileItem) {
            return item.getId().getType().name();
        } else {
            throw new IllegalArgumentException("Unexpected item type " + item.getClass().getSimpleName());
        }
    }

    /**
     * A missing item counts as deleted, and so does a profile whose person is deleted or inactive.
     * Other item types count as deleted only when missing.
     */
    private boolean isItemDeleted(@Nullable final Item<?> item) {
        if (item == null) {
            return true;
        }
        if (item instanceof ProfileItem) {
            DBPerson person = ((ProfileItem) item).getPerson();
            if (person.isDeleted() || !person.isActive()) {
                return true;
            }
        }
        return false;
    }

    @Nonnull
    private static <I extends ItemId> ImmutableSetMultimap<VisibilityEventType, I> indexByVisibilityEventType(
            final Iterable<? extends VisibilityEvent<? extends I>> events) {
        ImmutableSetMultimap.Builder<VisibilityEventType, I> result = ImmutableSetMultimap.builder();
        for (VisibilityEvent<? extends I> event : events) {
            for (VisibilityEventType v : event.getEventTypes()) {
                result.put(v, event.getItemId());
            }
        }

        return result.build();
    }

    /**
     * Updates roles for entities with any type other than ENTITY_PARENTS, so an entity with only
     * ENTITY_PARENTS skips the role write. It then writes parent data, and last it queues
     * follow-up events for children. Deleted entities also go through updateItems, where their
     * missing item yields an empty entry.
     */
    private void handleEntityVisibilityEvents(final Iterable<EntityVisibilityEvent> events,
            final ImmutableMap<ItemId, Item<?>> items) {
        ImmutableSetMultimap<VisibilityEventType, EntityId> entitiesPerEventType =
                indexByVisibilityEventType(events);

        ImmutableSet<EntityId> updateEntities = getByEventTypes(entitiesPerEventType, ENTITY_ADMINS,
                ENTITY_MEMBERS, ENTITY_MEMBER_ROLES, ENTITY_VISIBILITY, ENTITY_DELETED);
        updateItems(updateEntities, items, ENTITY_READ_DETAILS);
        updateEntityParents(entitiesPerEventType);

        propagateEvents(items, events);
    }

    @Nonnull
    private static <I> ImmutableSet<I> getByEventTypes(final ImmutableSetMultimap<VisibilityEventType, I> itemsPerEventType,
            final VisibilityEventType... types) {
        SetMultimap<VisibilityEventType, I> items =
                Multimaps.filterKeys(itemsPerEventType, Predicates.in(ImmutableSet.copyOf(types)));
        return ImmutableSet.copyOf(items.values());
    }

    @CheckForNull
    private ImmutableMap<ItemId, ImmutableSetMultimap<Action, Role>> getNeededRolesForActionsOnItem(final Set<? extends ItemId> items,
            final Set<? extends Action> actions) {
        PersonIndependentAuthorizationContext authorizationContext = _authorizationContextProvider
                .getPersonIndependentAuthorizationContext();
        ImmutableSetMultimap<ItemId, Action> itemsAndActions = items.stream()
                .collect(ImmutableSetMultimap.<ItemId, ItemId, Action> flatteningToImmutableSetMultimap(
                        Function.identity(), i -> actions.stream()));
        return authorizationContext.neededRolesForActions(itemsAndActions);
    }

    private void propagateEvents(final ImmutableMap<ItemId, Item<?>> items, final Iterable<EntityVisibilityEvent> events) {
        // Keeps only events whose item was loaded, so children of items that no longer exist get
        // no follow-up events.
        Predicate<VisibilityEvent<? extends ItemId>> itemExistPredicate = Predicates
                .compose(Predicates.in(items.keySet()),
                        VisibilityEvent.toItemIdFunction());

        // uniqueIndex fails on duplicate keys; here each entity occurs once because the events
        // come from a map keyed by item id.
        ImmutableMap<EntityId, EntityVisibilityEvent> interestingEventsPerItem = FluentIterable
                .from(events)
                .filter(itemExistPredicate)
                .uniqueIndex(VisibilityEvent.toItemIdFunction());

        ImmutableListMultimap<EntityId, DBEntityLink> children = _entityService
                .getDirectChildEntities(interestingEventsPerItem.keySet());

        ImmutableSetMultimap.Builder<GlobalId, VisibilityEventType> newEvents = ImmutableSetMultimap.builder();
        // For each direct child of a handled entity: ENTITY_PARENTS always passes down,
        // ENTITY_ADMINS only if the child inherits admins, and ENTITY_MEMBERS only if it inherits
        // members. ENTITY_VISIBILITY, ENTITY_MEMBER_ROLES and ENTITY_DELETED do not pass down. For
        // example, E1 with {PARENTS, ADMINS} and child E2 that does not inherit admins queues only
        // (E2, PARENTS).
        for (EntityVisibilityEvent event : interestingEventsPerItem.values()) {
            for (DBEntityLink child : children.get(event.getEntityId())) {
                if (event.containsAny(ENTITY_PARENTS)) {
                    newEvents.put(child.getEntityId(), ENTITY_PARENTS);
                }
                if (event.containsAny(ENTITY_ADMINS) && child.isInheritsAdmins()) {
                    newEvents.put(child.getEntityId(), ENTITY_ADMINS);
                }
                if (event.containsAny(ENTITY_MEMBERS) && child.isInheritsMembers()) {
                    newEvents.put(child.getEntityId(), ENTITY_MEMBERS);
                }
            }
        }

        addEventsToQueue(newEvents.build());
    }

    /**
     * Single insert for all pairs; handlers also pass empty multimaps, for example when no flag of
     * a parents change is set.
     */
    private void addEventsToQueue(final SetMultimap<? extends GlobalId, VisibilityEventType> newEvents) {
        _itemVisibilityEventDAO.insertNewEvents(newEvents);
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onEntityCreated(final EntityCreatedEvent event) {
        EntityId entityId = event.getEntityId();
        // A new entity needs the full rebuild set of types.
        addEventsToQueue(ImmutableSetMultimap.<GlobalId, VisibilityEventType> of(
                entityId, ENTITY_PARENTS,
                entityId, ENTITY_VISIBILITY,
                entityId, ENTITY_MEMBERS,
                entityId, ENTITY_ADMINS));
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onEntityParentsChanged(final EntityParentsChangedEvent event) {
        ImmutableSetMultimap.Builder<GlobalId, VisibilityEventType> newEvents = ImmutableSetMultimap.builder();
        // Each changed aspect maps to its own type; if none is flagged, nothing is inserted.
        if (event.isParentsChanged()) {
            newEvents.put(event.getEntityId(), ENTITY_PARENTS);
        }
        if (event.isAdminInheritanceChanged()) {
            newEvents.put(event.getEntityId(), ENTITY_ADMINS);
        }
        if (event.isMemberInheritanceChanged()) {
            newEvents.put(event.getEntityId(), ENTITY_MEMBERS);
        }
        addEventsToQueue(newEvents.build());
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onEntityPrivacyChange(final EntityPrivacyChangedEvent event) {
        // Only a change to the VISIBILITY privacy is queued; other privacy changes are ignored
        // here.
        if (event.getChangedPrivacies().contains(DBPrivacyType.VISIBILITY)) {
            addEventsToQueue(ImmutableSetMultimap.of(event.getEntityId(), ENTITY_VISIBILITY));
        }
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onItemDeleted(final ItemDeletedEvent event) {
        GlobalId itemId = event.getItemId();
        // Deletions of non-entity items are not queued.
        if (itemId instanceof EntityId) {
            addEventsToQueue(ImmutableSetMultimap.of(itemId, ENTITY_DELETED));
        }
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onEntityMembershipChanged(final EntityMembershipChangedEvent event) {
        ImmutableSetMultimap.Builder<GlobalId, VisibilityEventType> newEvents = ImmutableSetMultimap.builder();
        EntityId entityId = event.getEntityId();
        // Bulk changes and changes made on an import thread are only queued. Otherwise the change
        // is handled at once on the caller's thread, and newEvents stays empty.
        if (event.isBulk() || IS_IMPORT.get().booleanValue()) {
            newEvents.put(entityId, ENTITY_MEMBERS);
        } else {
            // handle the change immediately instead of queueing it
            EntityVisibilityEvent visibilityEvent = new EntityVisibilityEvent(ImmutableSet.of(ENTITY_MEMBERS),
                    ImmutableSet.of(), entityId);
            handleVisibilityEvents(ImmutableMap.<EntityId, EntityVisibilityEvent> of(
                    entityId, visibilityEvent));
        }

        addEventsToQueue(newEvents.build());
    }

    /**
     * Marks the current thread as an import - next entity membership changed events will be generated as a bulk
     * @param isImport whether this thread is from import or not
     */
    @Override
    public void markCurrentThreadAsImport(final boolean isImport) {
        IS_IMPORT.set(isImport);
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onEntityAdminChanged(final EntityAdminChangedEvent event) {
        addEventsToQueue(ImmutableSetMultimap.of(event.getEntityId(), ENTITY_ADMINS));
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onEntityMemberRolesChangedEvent(final EntityMemberRolesChangedEvent event) {
        addEventsToQueue(ImmutableSetMultimap.of(event.getEntityId(), ENTITY_MEMBER_ROLES));
    }

    @Override
    public void updateAll(final AuthorizationCheckContext authorizationContext) {
        // The reindex runs only after the context has checked the visibility reindex action.
        authorizationContext.check(StaticAction.ADMIN_VISIBILITY_REINDEX);
        updateAll();
    }

    @Override
    public void updateAll() {
        LOG.info("Reindex of all item visibilities triggered...");
        // Clearing first leaves only the rows inserted by insertForAllEntities in the queue.
        _itemVisibilityEventDAO.deleteAllEvents();
        _itemVisibilityEventDAO.insertForAllEntities();
    }

    @Override
    public long getQueueSize() {
        // Queue length as reported by the DAO; it counts queue rows, not merged entities.
        return _itemVisibilityEventDAO.getQueueSize();
    }
}
