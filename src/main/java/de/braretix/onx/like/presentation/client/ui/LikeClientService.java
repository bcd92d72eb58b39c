/*
 * Declares the client-side like and subscription operations: paging through likers, looking up
 * like status for one item or a batch, changing subscription state, and changing a like. Every
 * method except setLikeAndSubscription delivers its result through an AsyncCallback.
 */
package de.braretix.onx.like.presentation.client.ui;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.ListAndCountAndIndex;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionStatus;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Callers reach it through LikeClientFactory.getClientService.
 */
@ParametersAreNonnullByDefault
public interface LikeClientService {

    /**
     * offset and limit select which slice of the likers is returned.
     */
    void getAllLikers(ItemId itemId, int offset, int limit, AsyncCallback<ListAndCountAndIndex<PersonTeaserModel>> callback);

    void getLike(ItemId id, AsyncCallback<LikeStatus> callback);

    void getLikes(ImmutableSet<ItemId> ids, AsyncCallback<Map<ItemId, LikeStatus>> callback);

    /**
     * state is the target state, and entityType may be null. The callback receives the status
     * after the change.
     */
    void setSubscriptionsState(ItemId itemId, @Nullable EntityType entityType, SubscriptionState state, AsyncCallback<SubscriptionStatus> callback);

    /**
     * Takes no callback, so the result is not passed back to the caller directly.
     */
    void setLikeAndSubscription(ItemId itemId, boolean like);

}
