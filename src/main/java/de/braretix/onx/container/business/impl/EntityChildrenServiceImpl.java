/*
 * Answers questions about the children and parents of entities. Most calls pass straight through
 * to CommonSearchService, the inherited-children calls go to EntityDAO in one query, and the
 * remaining hierarchy calls walk the stored entity links themselves. Those walks share closure, a
 * breadth-first search that calls a one-level step (getDirectChildren or getDirectParents) once
 * per level for the whole frontier. This gives every start entity all the entities it reaches
 * transitively, and it ends even when the links form a cycle.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.base.Predicate;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityReadDataService;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.searchnew.business.CommonSearchService;
import de.braretix.onx.searchnew.business.criteria.Criterion;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeCountType;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

import java.util.Collection;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Search based child queries are passed to the {@link CommonSearchService}; the hierarchy queries
 * follow the entity links stored in the database, level by level.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityChildrenServiceImpl implements EntityChildrenService {

    @Autowired
    private CommonSearchService _searchService;

    @Autowired
    private EntityDAO _entityDAO;

    @Autowired
    private EntityReadDataService _entityReadDataService;

    @Autowired
    private EntityConfigService _entityConfig;

    /**
     * Pure delegation, as are the search-based methods below: sorting, paging, filtering and
     * visibility are all decided by CommonSearchService.
     */
    @Override
    public Collection<EntityId> getChildrenIds(final EntityId entityId, final Iterable<EntityType> entityTypes,
            final boolean returnDirectChildren, @Nullable final SortType sortType) {
        return _searchService.getChildrenIds(entityId, entityTypes, returnDirectChildren, sortType);
    }

    @Override
    public ListAndCount<EntityId> getVisibleChildrenIds(final SearchAuthorizationCheckContext authorizationContext,
            final EntityId entityId, final Iterable<EntityType> entityTypes, final int offset, final int numberOfResults,
            @Nullable final SortType sortType, @Nullable final Iterable<? extends SubFilter> subFilter) {
        return _searchService.getVisibleChildrenIds(authorizationContext, entityId, entityTypes, offset, numberOfResults,
                sortType, subFilter);
    }

    @Override
    public ImmutableSet<ItemId> getChildrenOfEntities(final boolean directChildren, final Iterable<ItemType> itemTypes,
            final Set<EntityId> parentIds, @Nullable final Criterion additionalCriterion) {
        return _searchService.getChildrenOfEntities(directChildren, itemTypes, parentIds, additionalCriterion);
    }

    @Override
    public ImmutableSet<FilterType> getAllEntityFilterTypes() {
        return _searchService.getAllEntityFilterTypes();
    }

    @Override
    public ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> getVisibleChildrenCounts(
            final SearchAuthorizationCheckContext authorizationContext, final Iterable<EntityId> parentIds) {
        return _searchService.getVisibleChildrenCounts(authorizationContext, parentIds);
    }

    @Override
    public ImmutableSet<EntityId> findMyContentChildEntities(@Nullable final EntityId entityId,
            final ImmutableSet<EntityType> entityTypes, final SearchAuthorizationCheckContext authorizationContext) {
        return _searchService.findMyContentChildEntities(entityId, entityTypes, authorizationContext);
    }

    @Override
    public ImmutableMap<EntityId, Long> getVisibleChildrenCountsMappedByEntityId(
            final SearchAuthorizationCheckContext authorizationContext, final Set<EntityType> entityTypes,
            final Set<EntityId> parentIds, final boolean direct) {
        return _searchService.getVisibleChildrenCountsMappedByEntityId(authorizationContext, entityTypes, parentIds, direct);
    }

    @Override
    public ImmutableMap<EntityId, Long> getVisibleChildrenCountsMappedByEntityId(
            final SearchAuthorizationCheckContext authorizationContext, final Set<EntityId> parentIds, final boolean direct,
            final Set<FilterType> filterTypes, final Iterable<? extends SubFilter> subFilter) {
        return _searchService.getVisibleChildrenCountsMappedByEntityId(authorizationContext, parentIds, direct, filterTypes,
                subFilter);
    }

    @Override
    public SearchResult<SuggestModel<?, ?>> findVisibleDirectChildren(final EntityId parentEntityId,
            final ImmutableSet<FilterType> filterTypes, @Nullable final Iterable<? extends SubFilter> subFilter,
            @Nullable final SortType sortType, final int offset, final int numberOfResults,
            final SearchAuthorizationCheckContext authorizationContext) {
        return _searchService.findVisibleDirectChildren(parentEntityId, filterTypes, subFilter, sortType, offset,
                numberOfResults, authorizationContext);
    }

    @Override
    public ImmutableSetMultimap<EntityId, EntityId> getAllEntityChildrenByParentIds(final Set<EntityId> parentIds) {
        // Transitive descendants of each parent, one getDirectChildren query per level. Parents
        // with no children are absent from the result.
        return closure(parentIds, this::getDirectChildren);
    }

    @Override
    public ImmutableSetMultimap<EntityId, EntityId> getAllEntityParents(final Set<EntityId> childIds) {
        // The always-true filter follows every link, so this gives all transitive ancestors of
        // each child.
        return closure(childIds, ids -> getDirectParents(ids, link -> true));
    }

    @Override
    public ImmutableSetMultimap<EntityId, EntityId> getMemberInheritedEntityChildrenByParentIds(final Set<EntityId> parentIds) {
        return getInheritedEntityChildrenByParentIds(parentIds, null, InheritsRole.INHERIT_MEMBERS);
    }

    @Override
    public ImmutableSetMultimap<EntityId, EntityId> getAdminInheritedEntityChildrenByParentIds(final Set<EntityId> parentIds) {
        return getInheritedEntityChildrenByParentIds(parentIds, null, InheritsRole.INHERIT_ADMINS);
    }

    @Override
    public ImmutableSetMultimap<EntityId, EntityId> getInheritedEntityChildrenByParentIds(final Set<EntityId> parentIds,
            @Nullable final Set<EntityType> entityTypes, final InheritsRole inheritsRole) {
        // When no types are given, every entity type from the configuration is used, so null means
        // "all types", not "none".
        final ImmutableSet<EntityType> types = entityTypes != null
                ? ImmutableSet.copyOf(entityTypes)
                : _entityConfig.getOrderedEntityTypes();
        // A single DAO call, not a closure walk here. Whether it reaches beyond direct children is
        // decided by the DAO query.
        return _entityDAO.getInheritingChildEntities(ImmutableSet.copyOf(parentIds), types, inheritsRole);
    }

    @Override
    public ImmutableSetMultimap<EntityId, EntityId> getBequeathingEntityParentsByChildIds(final Set<EntityId> childIds,
            final InheritsRole inheritsRole) {
        // INHERIT_ADMINS follows only links marked as inheriting admins. Every other role follows
        // the member-inheritance links.
        final Predicate<DBEntityLink> inherits = inheritsRole == InheritsRole.INHERIT_ADMINS
                ? DBEntityLink.INHERITS_ADMIN
                : DBEntityLink.INHERITS_MEMBERS;
        return closure(childIds, ids -> getDirectParents(ids, inherits));
    }

    /**
     * The direct children of the entities, by parent.
     */
    @Nonnull
    private Multimap<EntityId, EntityId> getDirectChildren(final Set<EntityId> parentIds) {
        // Each link row carries the child in getEntityId and its parent in getLinkedEntityId, so
        // the pair is inverted to key the result by parent.
        final SetMultimap<EntityId, EntityId> result = HashMultimap.create();
        for (final DBEntityLink link : _entityDAO.getDirectChildEntities(parentIds).values()) {
            result.put(link.getLinkedEntityId(), link.getEntityId());
        }
        return result;
    }

    /**
     * The direct parents of the entities along the links accepted by the predicate, by child.
     */
    @Nonnull
    private Multimap<EntityId, EntityId> getDirectParents(final Set<EntityId> childIds,
            final Predicate<? super DBEntityLink> linkFilter) {
        final SetMultimap<EntityId, EntityId> result = HashMultimap.create();
        // The parents come from the links stored on each child entity itself. Ids the read service
        // does not return contribute nothing.
        for (final DBEntity entity : _entityReadDataService.getEntitiesByIds(childIds).values()) {
            final Collection<DBEntityLink> links = entity.getLinkedEntities();
            // Null link collections and null entries are skipped, so incomplete data yields fewer
            // parents rather than an exception.
            if (links == null) {
                continue;
            }
            for (final DBEntityLink link : links) {
                if (link != null && linkFilter.apply(link)) {
                    result.put(entity.getId(), link.getLinkedEntityId());
                }
            }
        }
        return result;
    }

    /**
     * Follows the step function from every start entity until nothing new is reached. A start
     * entity is never part of its own result, also not in a cyclic hierarchy.
     */
    @Nonnull
    private static ImmutableSetMultimap<EntityId, EntityId> closure(final Set<EntityId> starts,
            final Function<Set<EntityId>, Multimap<EntityId, EntityId>> step) {
        // Start to reached-entity pairs. The linked multimap keeps insertion order, so each
        // start's entities come level by level, nearest first.
        final SetMultimap<EntityId, EntityId> reached = LinkedHashMultimap.create();
        // entity of the current level -> start entities that reached it
        SetMultimap<EntityId, EntityId> frontier = HashMultimap.create();
        for (final EntityId start : starts) {
            // Each start begins as its own frontier node. If start Y is also reached from start X,
            // node Y then carries both starts.
            frontier.put(start, start);
        }
        while (!frontier.isEmpty()) {
            // One step call per level covers all frontier nodes together, so the number of queries
            // is the depth of the hierarchy, not the number of entities.
            final Multimap<EntityId, EntityId> next = step.apply(ImmutableSet.copyOf(frontier.keySet()));
            final SetMultimap<EntityId, EntityId> nextFrontier = HashMultimap.create();
            for (final EntityId node : frontier.keySet()) {
                for (final EntityId neighbour : next.get(node)) {
                    for (final EntityId start : frontier.get(node)) {
                        // put returns false for a pair already reached, so each (start, entity)
                        // pair enters the frontier at most once, which bounds the loop. Example
                        // with links A→B→C→A and start A: level 1 reaches B, level 2 reaches C,
                        // and level 3 finds A, which equals the start and is skipped. The frontier
                        // empties and A maps to {B, C}.
                        if (!neighbour.equals(start) && reached.put(start, neighbour)) {
                            nextFrontier.put(neighbour, start);
                        }
                    }
                }
            }
            frontier = nextFrontier;
        }
        return ImmutableSetMultimap.copyOf(reached);
    }
}
