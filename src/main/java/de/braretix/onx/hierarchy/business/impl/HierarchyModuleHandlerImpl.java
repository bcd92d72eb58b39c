/*
 * Builds the hierarchy module data of an entity page. The configured child types of the entity's
 * type limit both the child tree and the create menu. A child type gets a create action only when
 * the user holds its create permission and the entity service also allows that type as a child of
 * this entity.
 */
package de.braretix.onx.hierarchy.business.impl;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.DynamicAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.hierarchy.business.HierarchyModuleHandler;
import de.braretix.onx.hierarchy.business.HierarchyService;
import de.braretix.onx.hierarchy.shared.model.EntityTreeData;
import de.braretix.onx.hierarchy.shared.model.HierarchyModuleData;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The hierarchy module shows the tree of the child entities of the types allowed below the entity,
 * with a menu to create children of the types the user may create there.
 */
@Service
@ParametersAreNonnullByDefault
public class HierarchyModuleHandlerImpl implements HierarchyModuleHandler {

    /**
     * Field injection: these fields stay null until Spring has injected them, so the handler only
     * works as a Spring bean.
     */
    @Autowired
    private HierarchyService _hierarchyService;

    @Autowired
    private EntityConfigService _entityConfig;

    @Autowired
    private EntityService _entityService;

    @Override
    public void create(final ComponentType componentType, final Iterable<DBEntity> entities,
            final ServerEventCollector eventCollector) {
        // the tree is read from the entity links, the module stores nothing of its own
    }

    @Override
    public ModuleData getModuleData(final SearchAuthorizationCheckContext authorizationContext, final EntityItem entity,
            final ComponentType componentType) {
        final EntityId entityId = entity.getId();
        // The same type set limits the tree and is the set of candidates for the create actions.
        final ImmutableSet<EntityType> childTypes = _entityConfig.getAllowedChildrenType(entity.getEntity().getType());
        final EntityTreeData tree = _hierarchyService.getChildTree(entityId, childTypes, authorizationContext);
        // The tree and the create actions are computed separately; the actions do not depend on
        // the tree contents.
        return new HierarchyModuleData(tree, getCreatePermissions(authorizationContext, entityId, childTypes));
    }

    /**
     * The create actions of the child types the user may create and assign below the entity.
     */
    @Nonnull
    private ImmutableSet<Action> getCreatePermissions(final SearchAuthorizationCheckContext authorizationContext,
            final EntityId entityId, final ImmutableSet<EntityType> childTypes) {
        // Maps each child type to its create action; Guava's uniqueIndex throws
        // IllegalArgumentException if two types yield equal actions.
        final ImmutableMap<DynamicAction, EntityType> createActions = Maps.uniqueIndex(childTypes, Actions::entityCreate);
        // The returned set is treated as the subset of the asked actions that the user may
        // perform.
        final ImmutableSet<DynamicAction> allowedActions = authorizationContext.may(createActions.keySet());
        final ImmutableSet<EntityType> createAllowed = ImmutableSet.copyOf(
                Maps.filterKeys(createActions, Predicates.in(allowedActions)).values());
        // Returns early so that the entity service is not asked when nothing may be created.
        if (createAllowed.isEmpty()) {
            return ImmutableSet.of();
        }
        final ImmutableSet<EntityType> assignable = _entityService
                .filterAllowedChildEntityTypes(createAllowed, ImmutableSet.of(entityId), authorizationContext).get(entityId);
        final ImmutableSet.Builder<Action> result = ImmutableSet.builder();
        for (final EntityType type : assignable) {
            // Rebuilds each action with Actions.entityCreate, as in the index above, so the result
            // is {create B} in the example.
            result.add(Actions.entityCreate(type));
        }
        return result.build();
    }
}
