/*
 * Builds tree views of entities for the calling user, where an entity's links point to its
 * parents. Each public method first gathers a set of entities, either the visible direct children
 * of a parent or an entity together with its matching ancestors. It then hands them to
 * getEntityTreeItemData. That method bulk-loads memberships, child counts and display infos once,
 * then links items to their parents through addToTree. A root predicate decides which items form
 * the top level of the result. getDirectChildEntityTree instead returns a flat list with no
 * nesting.
 */
package de.braretix.onx.hierarchy.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.hierarchy.business.HierarchyService;
import de.braretix.onx.hierarchy.shared.model.EntityTreeData;
import de.braretix.onx.hierarchy.shared.model.EntityTreeItemData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HierarchyServiceImpl implements HierarchyService {

	/**
	 * Root test for child trees: an entity is top level when any of its links points to the given
	 * parent id; null input or an entity with no links is never a root.
	 */
	private static final class EntityIsChildOfIsRootPredicate implements Predicate<DBEntity> {
		private final EntityId _entityId;

		private EntityIsChildOfIsRootPredicate(@Nonnull EntityId entityId) {
			_entityId = entityId;
		}

		@Override
		public boolean apply(DBEntity input) {
			if (input == null) {
				return false;
			}
			List<DBEntityLink> linkedEntities = input.getLinkedEntities();
			if (CollectionUtil.isEmpty(linkedEntities)) {
				return false;
			}
			for (DBEntityLink link : linkedEntities) {
				if (_entityId.equals(link.getLinkedEntityId())) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Root test for ancestor trees: an entity is top level when none of its linked parents is in
	 * the collected map, so an entity with no links at all is a root.
	 */
	private static final class NoParentIsRootPredicate implements Predicate<DBEntity> {
		private final Map<EntityId, DBEntity> _entities;

		private NoParentIsRootPredicate(@Nonnull Map<EntityId, DBEntity> entities) {
			_entities = entities;
		}

		@Override
		public boolean apply(DBEntity input) {
			if (input == null) {
				return false;
			}
			List<DBEntityLink> linkedEntities = input.getLinkedEntities();
			if (CollectionUtil.isEmpty(linkedEntities)) {
				return true;
			}
			for (DBEntityLink link : linkedEntities) {
				if (_entities.get(link.getLinkedEntityId()) != null) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Injected collaborators: entity lookups, the user's memberships, and visible-children queries
	 * and counts.
	 */
	private final EntityService _entityService;
	private final EntityMemberService _entityMemberService;
	private final EntityChildrenService _entityChildrenService;

	@Autowired
	@ParametersAreNonnullByDefault
	public HierarchyServiceImpl(
			EntityService entityService,
			EntityMemberService entityMemberService,
			EntityChildrenService entityChildrenService) {
		_entityService = entityService;
		_entityMemberService = entityMemberService;
		_entityChildrenService = entityChildrenService;
	}

	@Override
	public ImmutableList<EntityTreeItemData> getDirectChildEntityTree(EntityId parentId, ImmutableSet<EntityType> typesForTree, SearchAuthorizationCheckContext authCtx) throws ServiceException {
		// An unknown parent gives an empty list instead of an exception.
		DBEntity entity = _entityService.getById(parentId);
		if (entity == null) {
			return ImmutableList.of();
		}

		// The range 0 to Integer.MAX_VALUE requests every visible child of the requested types in
		// one page.
		ImmutableSet<EntityId> childEntityIds = ImmutableSet.copyOf(_entityChildrenService.getVisibleChildrenIds(authCtx, parentId, typesForTree, 0, Integer.MAX_VALUE, null, null));
		if (CollectionUtil.isEmpty(childEntityIds)) {
			return ImmutableList.of();
		}

		// Both lookups are batched for all children at once; a child absent from either map gets
		// no membership flags and the count of a missing value.
		Map<EntityId, EntityMemberWithEntityType> members = _entityMemberService.getMemberByPersonIdAndEntityIds(authCtx.getUserId(), childEntityIds);
		Map<EntityId, Long> childCount = _entityChildrenService.getVisibleChildrenCountsMappedByEntityId(authCtx, typesForTree, childEntityIds, true);

		ImmutableMap<EntityId, EntityInfo> entityInfos = _entityService.getInfoMapByIds(childEntityIds, authCtx);

		ImmutableList.Builder<EntityTreeItemData> result = ImmutableList.builder();
		// Iterating the info map means a child for which no info is returned is left out of the
		// result.
		for (Iterator<Map.Entry<EntityId, EntityInfo>> iterator = entityInfos.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry<EntityId, EntityInfo> child = iterator.next();
			EntityId childEntityId = child.getKey();


			EntityMember member = members.get(childEntityId);
			int count = Numbers.intValue(childCount.get(childEntityId));

			EntityInfo teaser = child.getValue();

			// This flat list uses isMember, whereas tree items built in addToTree use
			// isShownAsMember.
			boolean isMember = member != null && EntityMemberUtil.isMember(member);
			boolean isAdminOrCoAdmin = member != null && EntityMemberUtil.isAdminOrCoAdmin(member);


			result.add(new EntityTreeItemData(teaser, isMember, isAdminOrCoAdmin, count));
		}

		return result.build();

	}

	@Override
	public ImmutableList<EntityTreeItemData> getEntityTreeWithParentNodeByEntityId(EntityId id, ImmutableSet<EntityType> entityTypes, SearchAuthorizationCheckContext authorizationContext) throws ServiceException {
		// With no types to accept, no entity could match, so the call returns early.
		if (CollectionUtil.isEmpty(entityTypes)) {
			return ImmutableList.of();
		}

		DBEntity entity = _entityService.getById(id);
		// The start entity itself must be one of the requested types, or the tree is empty.
		if (entity == null || !entityTypes.contains(entity.getType())) {
			return ImmutableList.of();
		}

		// The search accepts and keeps walking only through parents of the requested types, so it
		// stops climbing at the first non-matching ancestor on each path.
		Iterator<DBEntity> parents = _entityService.searchParents(Lists.newArrayList(id), new EntityService.SearchPredicates() {

			@Override
			public boolean isResult(DBEntity e, int depth, EntityId childBefore) {
				return entityTypes.contains(e.getType());
			}

			@Override
			public boolean expand(DBEntity e, int depth, EntityId childBefore) {
				return entityTypes.contains(e.getType());
			}
		});

		Map<EntityId, DBEntity> entities = Maps.newHashMap();
		// The start entity is put into the map first so it becomes part of the tree alongside its
		// ancestors.
		entities.put(entity.getId(), entity);
		while (parents.hasNext()) {
			DBEntity next = parents.next();
			entities.put(next.getId(), next);
		}

		// Roots are the entities with no parent inside the collected set, which are the topmost
		// matching ancestors.
		return getEntityTreeItemData(entities, entityTypes, authorizationContext,
				new NoParentIsRootPredicate(entities));

	}

	@Nonnull
	private ImmutableList<EntityTreeItemData> getEntityTreeItemData(@Nonnull Map<EntityId, DBEntity> entities, @Nonnull Set<EntityType> types, @Nonnull SearchAuthorizationCheckContext authorizationContext, @Nonnull Predicate<DBEntity> isRoot) {
		PersonId userId = authorizationContext.getUserId();
		// Memberships, counts and infos are loaded in bulk once for all entities, so addToTree
		// only reads from maps.
		Map<EntityId, EntityMemberWithEntityType> members = _entityMemberService.getMemberByPersonIdAndEntityIds(userId, entities.keySet());
		Map<EntityId, Long> childCount = _entityChildrenService.getVisibleChildrenCountsMappedByEntityId(authorizationContext, types, entities.keySet(), true);
		ImmutableMap<EntityId, EntityInfo> entityInfos = _entityService.createInfos(entities.values(), authorizationContext);

		ImmutableList.Builder<EntityTreeItemData> result = ImmutableList.builder();
		// Shared memo from entity id to its tree item; it lets addToTree reuse an item already
		// built as someone's parent instead of creating a duplicate.
		Map<EntityId, EntityTreeItemData> treeItems = new HashMap<>();
		for (DBEntity e : entities.values()) {
			EntityTreeItemData i = addToTree(e, entities, entityInfos, members, childCount, treeItems);
			// Every entity is built into the tree, but only those accepted by the root predicate
			// are returned; the others are reachable as children of their parents.
			if (isRoot.apply(e)) {
				result.add(i);
			}
		}

		return result.build();
	}

	@Nonnull
	private Map<EntityId, DBEntity> getLinkedEntitiesRecursive(@Nonnull Map<EntityId, DBEntity> entities) {
		Set<EntityId> linkedEntityIds = Sets.newHashSet();
		for (DBEntity e : entities.values()) {
			for (DBEntityLink link : e.getLinkedEntities()) {
				linkedEntityIds.add(link.getLinkedEntityId());
			}
		}


		Map<EntityId, DBEntity> linkedEntities = Maps.newHashMap();
		Set<EntityId> missingLinkedEntityIds = Sets.difference(linkedEntityIds, Sets.union(entities.keySet(), linkedEntities.keySet()));
		while (!missingLinkedEntityIds.isEmpty()) {
			Map<EntityId, DBEntity> load = _entityService.getByIds(missingLinkedEntityIds);
			linkedEntities.putAll(load);
		}
		return linkedEntities;
	}

	@Nonnull
	private EntityTreeItemData addToTree(
			@Nonnull DBEntity entity,
			@Nonnull Map<EntityId, DBEntity> entities,
			@Nonnull Map<EntityId, EntityInfo> entityInfos,
			@Nonnull Map<EntityId, ? extends EntityMember> members,
			@Nonnull Map<EntityId, Long> childCount,
			@Nonnull Map<EntityId, EntityTreeItemData> tree) {
		EntityId entityId = entity.getId();
		// A hit means the item and its parent links were already made, so returning here keeps
		// each child from being attached twice.
		EntityTreeItemData existingTreeItem = tree.get(entityId);
		if (existingTreeItem != null) {
			return existingTreeItem;
		}
		EntityMember member = members.get(entityId);
		boolean isAdmin = member != null && EntityMemberUtil.isAdminOrCoAdmin(member);
		boolean isMember = member != null && EntityMemberUtil.isShownAsMember(member);

		int count = Numbers.intValue(childCount.get(entityId));
		// Every entity in the map must have an info; a missing one throws NullPointerException.
		EntityInfo entityInfo = Preconditions.checkNotNull(entityInfos.get(entityId));
		EntityTreeItemData treeItem = new EntityTreeItemData(entityInfo, isMember, isAdmin, count);

		// The item is stored before recursing into parents, so a cycle of links ends at the memo
		// check instead of recursing forever.
		tree.put(entityId, treeItem);

		// Links point to parents; a parent outside the map is skipped. A parent inside the map is
		// built on demand and gains this item as a child. An entity with two parents in the map
		// appears under both.
		for (DBEntityLink link : entity.getLinkedEntities()) {
			DBEntity parentEntity = entities.get(link.getLinkedEntityId());
			if (parentEntity != null) {
				EntityTreeItemData parent = addToTree(parentEntity, entities, entityInfos, members, childCount, tree);
				parent.addChild(treeItem);
			}
		}

		return treeItem;
	}

	@Override
	public EntityTreeData getChildTree(EntityId parentEntityId, ImmutableSet<EntityType> entityTypes,
                                       SearchAuthorizationCheckContext authorizationContext) {
		// Only direct children are loaded, so the tree is at most as deep as links among those
		// siblings allow.
		Map<EntityId, DBEntity> directChildEntities = _entityService.getByIds(_entityService.getDirectChildEntityIds(parentEntityId));

		Map<EntityId, DBEntity> entities = Maps.newHashMap();

		List<EntityItem> entityItems = Lists.newLinkedList();
		for (DBEntity child : directChildEntities.values()) {
			if (entityTypes.contains(child.getType())) {
				entityItems.add(new EntityItem(child));
			}
		}
		// Children are filtered first by requested type, then by the read-details permission; only
		// survivors enter the tree.
		Iterable<EntityItem> visible = authorizationContext.filterAllowedItems(entityItems, StaticEntityAction.ENTITY_READ_DETAILS);
		for (EntityItem child : visible) {
			entities.put(child.getId(), child.getEntity());
		}

		// A child linked both to the parent and to a sibling is returned at top level and also
		// nested under that sibling.
		ImmutableList<EntityTreeItemData> childs = getEntityTreeItemData(entities, entityTypes, authorizationContext, new EntityIsChildOfIsRootPredicate(parentEntityId));

		return new EntityTreeData(childs, entityTypes, ImmutableSet.of());
	}

}
