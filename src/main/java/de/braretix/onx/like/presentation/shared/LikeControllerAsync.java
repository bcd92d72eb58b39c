package de.braretix.onx.like.presentation.shared;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.gwt.requestcollect.shared.CacheRequestCollect;
import de.braretix.onx.common.shared.model.ListAndCountAndIndex;
import de.braretix.onx.container.shared.model.FailedAndSuccessfulActionsDetails;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionStatus;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Asynchronous methods for {@link LikeController}.
 * 
 */
@ParametersAreNonnullByDefault
public interface LikeControllerAsync {

    /**
     * @see LikeController#getLikes(ImmutableSet)
     */
    @CacheRequestCollect(name = "like", timeToLiveMillis = -1L)
    void getLikes(ImmutableSet<ItemId> contentId, AsyncCallback<Map<ItemId, LikeStatus>> callback);

    /**
     * @see LikeController#getLike(ItemId)
     */
    @CacheRequestCollect(name = "like")
    void getLike(ItemId contentId, AsyncCallback<LikeStatus> callback);

    /**
     * @see LikeController#setLikeAndSubscription(ItemId, boolean)
     */
    void setLikeAndSubscription(ItemId id, boolean like, AsyncCallback<LikeStatus> callback);

    /**
     * @see LikeController#getAllLikers(ItemId, int, int)
     */
    void getAllLikers(ItemId contentId, int offset, int limit,
            AsyncCallback<ListAndCountAndIndex<PersonTeaserModel>> callback
    );

    /**
     * @see LikeController#setSubscriptionsState(ImmutableSet, SubscriptionState)
     */
    void setSubscriptionsState(
            ImmutableSet<ItemId> ids, SubscriptionState state,
            AsyncCallback<FailedAndSuccessfulActionsDetails<ItemId, SubscriptionStatus>> callback
    );
}
