/*
 * Declares read-only queries that return entity tree data for a given entity id. Each query is
 * limited to a set of entity types and takes a search authorization context.
 */
package de.braretix.onx.hierarchy.business;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.hierarchy.shared.model.EntityTreeData;
import de.braretix.onx.hierarchy.shared.model.EntityTreeItemData;

/**
 * The hierarchy of entities: the tree of parents and children as the hierarchy module shows it.
 */
public interface HierarchyService {

    /**
     * Declares the checked ServiceException, so every caller must handle it.
     */
    ImmutableList<EntityTreeItemData> getDirectChildEntityTree(EntityId parentId, ImmutableSet<EntityType> typesForTree, SearchAuthorizationCheckContext authCtx) throws ServiceException;

    /**
     * Also declares ServiceException, like the direct-children query.
     */
    ImmutableList<EntityTreeItemData> getEntityTreeWithParentNodeByEntityId(EntityId id, ImmutableSet<EntityType> entityTypes, SearchAuthorizationCheckContext authorizationContext) throws ServiceException;

    /**
     * Unlike the two list queries, returns a single EntityTreeData and declares no checked
     * exception.
     */
    EntityTreeData getChildTree(EntityId parentEntityId, ImmutableSet<EntityType> entityTypes, SearchAuthorizationCheckContext authorizationContext);
}
