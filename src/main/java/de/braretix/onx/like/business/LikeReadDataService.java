package de.braretix.onx.like.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.business.model.SubscriptionModel;
import de.braretix.onx.like.shared.model.SubscriptionType;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Reads likes and subscriptions without any authorization check.
 */
@ParametersAreNonnullByDefault
public interface LikeReadDataService {

    /**
     * @return the number of likes for each given id (0 for ids without likes)
     */
    @Nonnull
    ImmutableMap<ItemId, Integer> getLikesCount(Set<? extends ItemId> ids);

    /**
     * The ids of every item the person has liked, with no authorization check; LikeServiceImpl
     * reads them as the requesting user's own likes.
     */
    @Nonnull
    ImmutableSet<ItemId> getLikesByPersonId(PersonId personId);

    /**
     * @return the persons who liked the given items most recently
     */
    @Nonnull
    ImmutableSetMultimap<ItemId, PersonId> getRecentLikers(Set<? extends ItemId> items);

    /**
     * All likers of the item in no stated order and unpaged; getAllLikers in LikeServiceImpl sorts
     * and pages them.
     */
    @Nonnull
    ImmutableSet<PersonId> getAllLikerIds(ItemId id);

    /**
     * @return the stored subscriptions for the given pairs of item and person
     */
    @Nonnull
    ImmutableTable<ItemId, PersonId, SubscriptionModel> getExplicitSubscriptions(
            SetMultimap<? extends ItemId, PersonId> subscriptions);

    /**
     * @return the given pairs of item and person for which a passive subscription is stored
     */
    @Nonnull
    ImmutableSetMultimap<ItemId, PersonId> hasPassiveSubscriptions(SetMultimap<? extends ItemId, PersonId> subscriptions);

    /**
     * @return all stored subscriptions (in any state) of the given items
     */
    @Nonnull
    ImmutableList<SubscriptionModel> getSubscribers(Set<? extends ItemId> items);

    /**
     * @return the number of persons subscribed to the given item
     */
    int getSubscribersCount(ItemId id);

    /**
     * Drops the cached subscriber counts, e.g. when persons were activated or deactivated.
     */
    void refreshSubscriptionsCount();

    /**
     * Returns, for each entity, those of the given persons who hold a subscription of the given
     * type; a null set of entity types is passed to storage as it is.
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, PersonId> getSubscriptionsByEntityTypesAndPersonIds(
            @Nullable Set<EntityType> entityTypesForSubscriptions, Set<PersonId> personIds, SubscriptionType type);
}
