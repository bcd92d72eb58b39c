package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.business.criteria.Criterion;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeCountType;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Children of entities as found in the search index (by the parent fields of the documents).
 */
public interface EntityChildrenSearchService {

  /**
   * Ids of the child entities of the given types, regardless of visibility.
   */
  @Nonnull
  Collection<EntityId> getChildrenIds(@Nonnull EntityId entityId, @Nonnull Iterable<EntityType> entityTypes,
      boolean returnDirectChildren, @Nullable SortType sortType);

  /**
   * One page of the ids of the direct child entities the user may see.
   */
  @Nonnull
  ListAndCount<EntityId> getVisibleChildrenIds(@Nonnull SearchAuthorizationCheckContext authorizationContext,
      @Nonnull EntityId entityId, @Nonnull Iterable<EntityType> entityTypes, int offset, int numberOfResults,
      @Nullable SortType sortType, @Nullable Iterable<? extends SubFilter> subFilter);

  /**
   * The items of the given types below the given entities, optionally further restricted.
   */
  @Nonnull
  ImmutableSet<ItemId> getChildrenOfEntities(boolean directChildren, @Nonnull Iterable<ItemType> itemTypes,
      @Nonnull Set<EntityId> parentIds, @Nullable Criterion additionalCriterion);

  /**
   * The filter types of all configured entity types.
   */
  @Nonnull
  ImmutableSet<FilterType> getAllEntityFilterTypes();

  /**
   * The counts per filter type of the visible, not archived direct children of the entities.
   */
  @Nonnull
  ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> getVisibleChildrenCounts(
      @Nonnull SearchAuthorizationCheckContext authorizationContext, @Nonnull Iterable<EntityId> parentIds);

  /**
   * The child entities of the given types that are the user's content, below the entity (or anywhere).
   */
  @Nonnull
  ImmutableSet<EntityId> findMyContentChildEntities(@Nullable EntityId entityId, @Nonnull ImmutableSet<EntityType> entityTypes,
      @Nonnull SearchAuthorizationCheckContext authorizationContext);

  /**
   * The number of visible children of the given entity types per parent entity.
   */
  @Nonnull
  ImmutableMap<EntityId, Long> getVisibleChildrenCountsMappedByEntityId(@Nonnull SearchAuthorizationCheckContext authorizationContext,
      @Nonnull Set<EntityType> entityTypes, @Nonnull Set<EntityId> parentIds, boolean direct);

  /**
   * The number of visible children of the given filter types and sub filters per parent entity.
   */
  @Nonnull
  ImmutableMap<EntityId, Long> getVisibleChildrenCountsMappedByEntityId(@Nonnull SearchAuthorizationCheckContext authorizationContext,
      @Nonnull Set<EntityId> parentIds, boolean direct, @Nonnull Set<FilterType> filterTypes,
      @Nonnull Iterable<? extends SubFilter> subFilter);

  /**
   * One page of suggestions of the visible direct children of the entity.
   */
  @Nonnull
  SearchResult<SuggestModel<?, ?>> findVisibleDirectChildren(@Nonnull EntityId parentEntityId,
      @Nonnull ImmutableSet<FilterType> filterTypes, @Nullable Iterable<? extends SubFilter> subFilter,
      @Nullable SortType sortType, int offset, int numberOfResults, @Nonnull SearchAuthorizationCheckContext authorizationContext);
}
