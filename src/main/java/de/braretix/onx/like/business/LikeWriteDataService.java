package de.braretix.onx.like.business;

import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.integration.persistence.model.SubscriptionWithDate;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionType;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Writes likes and subscriptions without any authorization check.
 */
@ParametersAreNonnullByDefault
public interface LikeWriteDataService {

    /**
     * No authorization here; LikeServiceImpl checks LIKE_SUBSCRIBE or UNLIKE_UNSUBSCRIBE before
     * calling like or unlike.
     */
    void like(ItemId id, PersonId liker);

    void unlike(ItemId id, PersonId liker);

    /**
     * Sets state and type of the given subscriptions, inserting those not stored yet.
     *
     * @param overwriteType
     *          if false, the type of a stored subscription is kept and only its state is changed
     */
    void setSubscriptionStateAndType(SetMultimap<? extends ItemId, PersonId> subscriptions, SubscriptionState state,
            SubscriptionType type, boolean overwriteType);

    /**
     * Sets state and type of those given subscriptions whose stored type differs from the given
     * one, inserting those not stored yet.
     */
    void setSubscriptionWhenTypeDiffers(SetMultimap<? extends ItemId, PersonId> subscriptions, SubscriptionState state,
            SubscriptionType type);

    /**
     * Stores the given subscriptions as subscribed at their dates, whatever was stored before.
     */
    void subscribeAndOverwriteOldSubscriptions(Iterable<SubscriptionWithDate> subscriptions);

    /**
     * Deletes all likes and subscriptions of the given item.
     */
    void deleteAllForItem(ItemId id);
}
