/*
 * Handles cascade deletion for tenants. Among the deleted parent ids, only TenantId values are
 * acted on, and each tenant's entities that this deletion has not yet covered are recorded in the
 * deletion context. The order is fixed: the ids are recorded first, then the cascade runs on the
 * entities' own dependants, and only after that are the entities themselves deleted.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.business.EntityDeletionHandler;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link EntityDeletionHandler}: the entities of a deleted tenant are deleted after
 * the items that depend on them.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityDeletionHandlerImpl implements EntityDeletionHandler {

    @Autowired
    private EntityService _entityService;

    @Autowired
    @Lazy
    private CascadeDeleteService _cascadeDeleteService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        for (final ItemId parentId : parentIds) {
            // Parents of any other id type are ignored by this handler.
            if (parentId instanceof TenantId) {
                // Entities already covered by this deletion are dropped, so each one is cascaded
                // and deleted once even if several paths reach it.
                final ImmutableSet<EntityId> entityIds = deletionContext.filterItemsNotYetDeleted(
                        _entityService.getAllForTenant((TenantId) parentId));
                // An empty set skips all three steps, so a tenant with no remaining entities
                // causes no cascade call.
                if (!entityIds.isEmpty()) {
                    // The ids are added to the context before the cascade is started with that
                    // same context.
                    deletionContext.addDeletedItems(entityIds);
                    _cascadeDeleteService.cascadeDelete(entityIds, deletionContext);
                    _entityService.deleteEntitiesAndDependants(entityIds, deletionContext);
                }
            }
        }
    }
}
