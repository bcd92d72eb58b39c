/*
 * Declares the business operations on likes and subscriptions of persons to items: setting likes
 * and subscription states, reading like status, counts and explicit subscription states, finding
 * allowed subscribers and likers, and unsubscribing by token. Most methods take an authorization
 * context, and those that act per user take one that carries a user id. getDirectSubscribersCount,
 * both isSubscribed overloads, the two token methods and subscribeAndOverwriteOldSubscriptions
 * take no context at all.
 */
package de.braretix.onx.like.business;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.BasePersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.common.shared.model.ListAndCountAndIndex;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.FailedAndSuccessfulActionsDetails;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.like.integration.persistence.model.SubscriptionWithDate;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionStatus;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Set;

/**
 * Likes of items and subscriptions of persons to items.
 */
public interface LikeService {

    void setLikeAndSubscription(ItemId id, boolean like, AuthorizationCheckContextWithUserId auhtCtx);

    void subscribeToItems(Set<? extends ItemId> ids, AuthorizationCheckContextWithUserId authCtx);

    /**
     * Unlike the other setters, it answers per item: the result is keyed by item id and holds
     * SubscriptionStatus values, split into failed and successful actions.
     */
    FailedAndSuccessfulActionsDetails<ItemId, SubscriptionStatus> setSubscriptionState(Set<? extends ItemId> ids, SubscriptionState state, AuthorizationCheckContextWithUserId authCtx);

    <T extends ItemId> ImmutableMap<T, LikeStatus> getLikes(Iterable<T> ids, AuthorizationCheckContextWithUserId authorizationCheckContext);

    <T extends ItemId> ImmutableMap<T, LikeStatus> getLikesForItems(Iterable<? extends Item<? extends T>> items, AuthorizationCheckContextWithUserId authorizationCheckContext);

    /**
     * Needs only a plain AuthorizationCheckContext, with no user id, and answers one count per
     * item id.
     */
    ImmutableMap<ItemId, Integer> getLikeCount(Set<? extends ItemId> ids, AuthorizationCheckContext authCtx);

    ImmutableMap<ItemId, SubscriptionStatus> getExplicitSubscriptionStatus(Iterable<? extends ItemId> ids, AuthorizationCheckContextWithUserId authorizationCheckContext);

    /**
     * Takes item-to-person pairs and a person-independent context and returns nothing, so any
     * removal is a side effect of the call.
     */
    void removeUnallowedSubscriptions(SetMultimap<? extends ItemId, PersonId> itemsAndPersons, BasePersonIndependentAuthorizationContext autCtx);

    /**
     * The result maps each person to a list of items; the persons in exclude are passed in
     * separately from the item id.
     */
    ImmutableListMultimap<PersonId, Item<?>> getAllowedInheritedMailSubscribers( PersonIndependentAuthorizationContext authCtx, ItemId id, Set<PersonId> exclude);

    <T extends ItemId> ImmutableSetMultimap<T, PersonId> getAllowedDirectSubscribers( PersonIndependentAuthorizationContext authorizationContext, Set<T> itemIds);

    int getDirectSubscribersCount(ItemId id);

    boolean isSubscribed(ItemId itemId, PersonId subscriber);

    /**
     * Overload that takes an item together with its parents instead of a single id.
     */
    boolean isSubscribed(Iterable<? extends Item<?>> itemAndParents, PersonId subscriber);

    /**
     * The String returned here is what unsubscribeByToken takes, and that method answers a
     * PersonId.
     */
    String generateUnsubscribeToken(ItemId id, PersonId subscriberId);

    PersonId unsubscribeByToken(String token);

    /**
     * Paged by offset and limit; the result carries the list together with a count and an index.
     */
    ListAndCountAndIndex<PersonTeaserModel> getAllLikers(ItemId id, int offset, int limit, AuthorizationCheckContextWithLocale authorizationContext);

    /**
     * Takes no authorization context, unlike the other write methods here.
     */
    void subscribeAndOverwriteOldSubscriptions(Iterable<SubscriptionWithDate> subscriptions);
}
