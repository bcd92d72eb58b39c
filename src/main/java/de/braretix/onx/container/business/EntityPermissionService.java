/*
 * Exposes the permissions of entities as boolean expressions per drive action.
 */
package de.braretix.onx.container.business;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.drive.business.DriveAction;

import java.util.Set;

/**
 * The permissions of entities as the permission service keeps them.
 */
public interface EntityPermissionService {

    /**
     * Both sets are given up front; the returned Function then maps one entity id at a time to an
     * immutable map from action to expression.
     */
    Function<EntityId, ImmutableMap<DriveAction, BoolExpr>> expressionsForEntityFunction( Set<EntityId> entityIds, Set<DriveAction> driveActions);
}
