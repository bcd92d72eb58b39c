package de.braretix.onx.workstream.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamReadClientModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Which workstreams the users have read.
 */
@ParametersAreNonnullByDefault
public interface WorkstreamReadService {

    /**
     * Notes that the user has read the workstream of the item now.
     */
    void markRead(ItemId itemId, SearchAuthorizationCheckContext authorizationContext);

    /**
     * @param existing
     *          what the client knows already
     * @param missing
     *          the items the client knows nothing about yet
     * @return for all given items whether the user has read their workstreams
     * @throws de.braretix.onx.workstream.shared.model.StopWorkstreamReadPolling
     *           if the clients shall not ask any more
     */
    @Nonnull
    ImmutableMap<ItemId, WorkstreamReadClientModel> getUnreadWorkstreamEntries(
            ImmutableMap<ItemId, WorkstreamReadClientModel> existing, ImmutableSet<ItemId> missing,
            SearchAuthorizationCheckContext authorizationContext);
}
