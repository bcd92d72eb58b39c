package de.braretix.onx.authorization.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;

/**
 * The person independent checks plus the questions which roles an action needs, as used for the
 * visibility fields of the search index and for notifications.
 */
public interface PersonIndependentAuthorizationContext extends BasePersonIndependentAuthorizationContext {

    /**
     * @return per item and action the roles of which one is needed
     */
    @Nonnull
    ImmutableMap<ItemId, ImmutableSetMultimap<Action, Role>> neededRolesForActions(
            @Nonnull SetMultimap<? extends ItemId, ? extends Action> itemsAndActions);

    /**
     * @return per item and action the expression over roles that is needed, with all rights resolved
     */
    @Nonnull
    ImmutableMap<ItemIdAndAction, BoolExpr> neededExpressionsForActionsBulked(
            @Nonnull SetMultimap<? extends ItemId, ? extends Action> itemsAndActions);

    /**
     * Drops the cached items, paths and expressions.
     */
    void invalidate();
}
