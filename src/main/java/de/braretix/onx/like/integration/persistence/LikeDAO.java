package de.braretix.onx.like.integration.persistence;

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
import de.braretix.onx.like.integration.persistence.model.SubscriptionWithDate;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionType;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Abstraction for all DB access to anything that is related to the Like class.
 */
@ParametersAreNonnullByDefault
public interface LikeDAO
{
  /**
   * Fetches like counts for the given IDs. The result map is guaranteed to have
   * the same keyset as the parameter, and guaranteed to not contain null
   * values.
   * 
   * @return Always non-null.
   */
  @Nonnull
  public ImmutableMap<ItemId, Integer> getLikesCount( Set<? extends ItemId> ids );
  
  /**
   * Fetches all entities liked by an user.
   */
  @Nonnull
  public ImmutableSet<ItemId> getLikesByPersonId( PersonId personId );
  
  /**
   * Likes to given entity.
   * <p>
   * Will update so called "recent" likes.
   */
  public void like( ItemId id, PersonId liker );
  
  /**
   * Undoes a like.
   * <p>
   * Like {@link #like(ItemId, PersonId)}, this will update so called "recent"
   * likes.
   */
  public void unlike( ItemId id, PersonId liker );
  
  /**
   * Fetches the subscriptions of all given items, one model per stored row, with state and type.
   */
  @Nonnull
  public ImmutableList<SubscriptionModel> getSubscribers( Set<? extends ItemId> items );
  
  /**
   * Counts only subscriptions whose state is in SubscriptionState.SUBSCRIBED_SET, not every stored
   * row for the item.
   */
  public int getSubscribersCount( ItemId id );
  
  /**
   * Removes both the subscriptions and the likes of the item.
   */
  public void deleteAllForItem( final ItemId id );
  
  /**
   * Fetches the "recent" likers of the given items. Items without likers are
   * missing from the result.
   */
  @Nonnull
  public ImmutableSetMultimap<ItemId, PersonId> getRecentLikers( Set<? extends ItemId> items );
  
  /**
   * @return All people that liked the ID. Order is undefined. Nonexistent IDs
   *         cause empty set to be returned.
   */
  @Nonnull
  public ImmutableSet<PersonId> getAllLikerIds( final ItemId globalId );
  
  /**
   * Looks up the stored subscription for each (item, person) pair; pairs with no row are absent
   * from the table.
   */
  @Nonnull
  public ImmutableTable<ItemId, PersonId, SubscriptionModel> getExplicitSubscriptions(
      SetMultimap<? extends ItemId, PersonId> subscriptions );
  
  /**
   * A null set of entity types is accepted; an empty set of persons yields an empty result without
   * a query.
   */
  @Nonnull
  public ImmutableSetMultimap<EntityId, PersonId> getSubscriptionsByEntityTypesAndPersonIds(
      final @Nullable Set<EntityType> entityTypesForSubscriptions,
      final Set<PersonId> personIds,
      final SubscriptionType type );
  
  /**
   * Sets state and type on the stored rows and returns the pairs that have no row in the DB, so
   * the caller can insert those.
   */
  @Nonnull
  public ImmutableSetMultimap<ItemId, PersonId> updateSubscriptions(
      final SetMultimap<? extends ItemId, PersonId> subscriptions,
      final SubscriptionState state,
      final SubscriptionType type );
  
  /**
   * Like updateSubscriptions, and also returns the pairs that are not stored in the DB.
   */
  @Nonnull
  public ImmutableSetMultimap<ItemId, PersonId> updateSubscriptionWhenTypeDiffers(
      final SetMultimap<? extends ItemId, PersonId> subscriptions,
      final SubscriptionState state,
      final SubscriptionType type );
  
  /**
   * updates the subscription without the type
   */
  @Nonnull
  public ImmutableSetMultimap<ItemId, PersonId> updateSubscriptions(
      final SetMultimap<? extends ItemId, PersonId> subscriptions,
      final SubscriptionState state );
  
  /**
   * Inserts the subscriptions into the DB. The created and modified dates are
   * set to now.
   * 
   * @param subscriptions
   *          The subscriptions to be inserted.
   */
  public void insertSubscriptions( final SetMultimap<? extends ItemId, PersonId> subscriptions,
      final SubscriptionState state,
      final SubscriptionType type );
  
  /**
   * Subscribes for the given items, <b>overwrites previous subscriptions and in
   * this way ignores subscription state transitions.</b>
   */
  public void subscribeAndOverwriteOldSubscriptions( final Iterable<SubscriptionWithDate> subscriptions );
}
