/*
 * Serves the like RPC calls on the server: each method first asks the session provider for the
 * current user's authorization context and then delegates to LikeService with it. Writes are
 * followed by a read through the same service, so the caller gets the updated status in one round
 * trip.
 */
package de.braretix.onx.like.presentation.server;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.shared.model.ListAndCountAndIndex;
import de.braretix.onx.container.shared.model.FailedAndSuccessfulActionsDetails;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.presentation.shared.LikeController;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionStatus;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * An implementation for the {@link LikeController}. Delegates to
 * {@link LikeService}.
 * 
 */
@Service
public class LikeControllerImpl implements LikeController {

    @Autowired
    private LikeService _likeService;

    @Autowired
    private SessionAuthorizationContextProvider _authorizationContextProvider;

    @Override
    public FailedAndSuccessfulActionsDetails<ItemId, SubscriptionStatus> setSubscriptionsState(
            final ImmutableSet<ItemId> ids, final SubscriptionState state) {

        final AuthorizationContext authorizationContext = _authorizationContextProvider
                .getAuthorizationContextForCurrentUser();

        return _likeService.setSubscriptionState(ids, state, authorizationContext);
    }

    @Override
    public LikeStatus setLikeAndSubscription(final ItemId id, final boolean like) {
        final AuthorizationContext authorizationContext = _authorizationContextProvider
                .getAuthorizationContextForCurrentUser();

        _likeService.setLikeAndSubscription(id, like, authorizationContext);

        // Reads back the status after the write with the same authorization context, picking this
        // id out of the returned map; an id the map lacks yields null.
        return _likeService.getLikes(ImmutableSet.of(id), authorizationContext).get(id);
    }

    /**
     * Since LikeController.getLikes declares no exceptions, NotLoggedInException here can only be
     * an unchecked exception.
     */
    @Override
    public Map<ItemId, LikeStatus> getLikes(final ImmutableSet<ItemId> ids) throws NotLoggedInException {
        return _likeService.getLikes(ids, _authorizationContextProvider.getAuthorizationContextForCurrentUser());
    }

    @Override
    public LikeStatus getLike(final ItemId id) {
        // Routes a single id through getLikes as a one-element set, so it shares its authorization
        // lookup; the result is null when the map has no entry for the id, matching the
        // CheckForNull contract.
        return getLikes(ImmutableSet.of(id)).get(id);
    }

    @Override
    public ListAndCountAndIndex<PersonTeaserModel> getAllLikers(final ItemId id, final int offset, final int limit) {
        // offset and limit are passed to the service unchanged, without range checks here.
        final AuthorizationContext authorizationContext = _authorizationContextProvider
                .getAuthorizationContextForCurrentUser();
        return _likeService.getAllLikers(id, offset, limit, authorizationContext);
    }
}
