package de.braretix.onx.workstream.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Counts the messages the users have not read yet.
 */
@ParametersAreNonnullByDefault
public interface WorkstreamReadMediator {

    /**
     * @return for each given item the number of messages of others in its workstream since the user
     *         read it last
     */
    @Nonnull
    ImmutableMap<ItemId, Integer> getNumberOfUnreadMessagesByUserAndItemId(ImmutableSet<ItemId> itemIds,
            SearchAuthorizationCheckContext authorizationContext);
}
