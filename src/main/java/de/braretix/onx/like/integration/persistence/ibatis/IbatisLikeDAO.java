/*
 * Implements LikeDAO on top of named iBatis statements, all issued through one statement builder
 * created for "Like" in the constructor. Reads pass their ids or (item, person) pairs through
 * partition(...) and shape the rows into immutable maps, sets, multimaps or tables. like and
 * unlike each run a write and then recompute the item's "recent" likes inside one transaction
 * callback. The three subscription-update methods run a bulk update and then call filterInDb,
 * which reads the pairs back through getExplicitSubscriptions and returns those that still have no
 * row.
 */
package de.braretix.onx.like.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.business.model.SubscriptionModel;
import de.braretix.onx.like.integration.persistence.LikeDAO;
import de.braretix.onx.like.integration.persistence.model.DBSubscription;
import de.braretix.onx.like.integration.persistence.model.SubscriptionWithDate;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

/**
 * To handle Like-functionality
 */
@Service( value = "ibatisLikeDAO" )
@ParametersAreNonnullByDefault
public class IbatisLikeDAO implements LikeDAO
{
  /**
   * Copies item id, subscriber, state and type from a subscription row into the business model.
   * getSubscribers and getExplicitSubscriptions both use it, and so does filterInDb through
   * getExplicitSubscriptions.
   */
  private static final NullPermeableFunction<DBSubscription, SubscriptionModel> SUBSCRITPION_MODEL_FUNCTION = new NullPermeableFunction<DBSubscription, SubscriptionModel>() {
    @Override
    protected SubscriptionModel applySafe( final DBSubscription input )
    {
      return new SubscriptionModel( input.getItemId(), input.getSubscriber(), input.getState(), input.getType() );
    }
  };
  
  /**
   * Used only by like and unlike, so that the like-row change and the recomputation of "recent"
   * likes happen in the same callback.
   */
  private final TransactionHelper _transactionHelper;
  
  /**
   * Every database call in this class goes through this builder.
   */
  private final IbatisStatementBuilder _ibatisStatementBuilder;
  
  @Autowired
  public IbatisLikeDAO( final TransactionHelper transactionHelper, final StatementBuilderFactory statementBuilderFactory )
  {
    _transactionHelper = transactionHelper;
    _ibatisStatementBuilder = statementBuilderFactory.ibatistStatementBuilder( "Like" );
  }
  
  @Nonnull
  @Override
  public ImmutableMap<ItemId, Integer> getLikesCount( final Set<? extends ItemId> ids )
  {
    final ImmutableMap<ItemId, Integer> result = _ibatisStatementBuilder.<ImmutableMap<ItemId, Integer>> select(
        "getLikeCountByItemIds" ).partition( ids ).asMap( "itemId", "count" );
    
    // The result is rebuilt over exactly the requested ids, with 0 for any id the query did not
    // return, which keeps the interface's same-keyset, no-null promise. For example, ids {A, B}
    // with query result {A=3} give {A=3, B=0}.
    return ImmutableMap.copyOf( Maps.asMap( ids, Functions.forMap( result, 0 ) ) );
  }
  
  @Nonnull
  @Override
  public ImmutableSet<ItemId> getLikesByPersonId( final PersonId personId )
  {
    // Reuses the query for several persons with a one-element set, then takes that person's
    // entries.
    final ImmutableSetMultimap<PersonId, ItemId> result = _ibatisStatementBuilder.<ImmutableSetMultimap<PersonId, ItemId>> select(
        "getLikesByPersonIds" ).partition( ImmutableSet.of( personId ) ).asSetMultimap( "personId", "itemId" );
    // ImmutableSetMultimap.get returns an empty set, not null, for a person with no likes.
    return result.get( personId );
  }
  
  @Override
  public void like( final ItemId id, final PersonId liker )
  {
    _transactionHelper.doInTransactionWithoutResult( new TransactionCallbackWithoutResult() {
      
      @Override
      protected void doInTransactionWithoutResult( final TransactionStatus status )
      {
        // The insert comes before updateRecent so that the new like is counted when the recent
        // likes are recomputed.
        _ibatisStatementBuilder.insertDbSpecific( "like" ).param( "liker", liker, "item", id );
        
        updateRecent( id );
      }
    } );
  }
  
  @Override
  public void unlike( final ItemId id, final PersonId liker )
  {
    _transactionHelper.doInTransactionWithoutResult( new TransactionCallbackWithoutResult() {
      
      @Override
      protected void doInTransactionWithoutResult( final TransactionStatus status )
      {
        // The delete comes first so that the removed liker is no longer among the recomputed
        // recent likes.
        _ibatisStatementBuilder.delete( "unlike" ).param( "liker", liker, "item", id );
        
        updateRecent( id );
      }
    } );
  }
  
  @Nonnull
  @Override
  public ImmutableSetMultimap<EntityId, PersonId> getSubscriptionsByEntityTypesAndPersonIds(
      final Set<EntityType> entityTypesForSubscriptions,
      final Set<PersonId> personIds,
      final SubscriptionType type )
  {
    // An empty person set returns an empty multimap without running any query.
    if ( CollectionUtil.isEmpty( personIds ) )
    {
      return ImmutableSetMultimap.<EntityId, PersonId> of();
    }
    // The entity types are converted with IbatisDAOUtil.toIbatisList, and the rows are keyed by
    // the itemId column with the subscriber column as values.
    return _ibatisStatementBuilder.<ImmutableSetMultimap<EntityId, PersonId>> select(
        "getSubscriptionsByEntityTypesAndPersonIds" )
        .partition(
            "personIds",
            personIds,
            "entityTypes",
            IbatisDAOUtil.toIbatisList( entityTypesForSubscriptions ),
            "type",
            type ).asSetMultimap( "itemId", "subscriber" );
  }
  
  @Override
  public void deleteAllForItem( final ItemId id )
  {
    // Subscriptions and likes of the item are removed by two separate delete statements,
    // subscriptions first.
    _ibatisStatementBuilder.delete( "deleteAllSubscriptions" ).param( id );
    _ibatisStatementBuilder.delete( "deleteAllLikes" ).param( id );
  }
  
  @Nonnull
  @Override
  public ImmutableList<SubscriptionModel> getSubscribers( final Set<? extends ItemId> items )
  {
    return _ibatisStatementBuilder.<ImmutableList<DBSubscription>> select( "getSubscribers" ).partition( items ).asList(
        SUBSCRITPION_MODEL_FUNCTION );
  }
  
  @Override
  public int getSubscribersCount( final ItemId id )
  {
    // Counts only subscriptions whose state is one of SubscriptionState.SUBSCRIBED_SET.
    return _ibatisStatementBuilder.select( "getSubscribersCount" ).param(
        "id",
        id,
        "states",
        IbatisDAOUtil.toIbatisList( SubscriptionState.SUBSCRIBED_SET ) ).asCount();
  }
  
  @Override
  public ImmutableTable<ItemId, PersonId, SubscriptionModel> getExplicitSubscriptions(
      final SetMultimap<? extends ItemId, PersonId> subscriptions )
  {
    // The (item, person) entries are the query parameters. Each returned row becomes a table cell
    // with the item id as row key, the subscriber as column key and a converted SubscriptionModel
    // as value.
    return _ibatisStatementBuilder.<ImmutableList<DBSubscription>> select( "getSubscriptionsByIds" ).partition(
        subscriptions.entries() ).asTable(
        DBSubscription.GET_ITEM_ID,
        DBSubscription.TO_SUBSCRIBER_ID,
        SUBSCRITPION_MODEL_FUNCTION );
  }
  
  /**
   * Called only from like and unlike, inside their transactions, after the like row has changed.
   */
  private void updateRecent( final ItemId id )
  {
    // Resets and then recomputes the "recent" likes of the item.
    _ibatisStatementBuilder.update( "unsetRecent" ).param( id );
    // Setting the recent likes uses the database-specific statement variant, while resetting them
    // uses the plain one.
    _ibatisStatementBuilder.updateDbSpecific( "setRecent" ).param( id );
  }
  
  @Override
  public ImmutableSetMultimap<ItemId, PersonId> getRecentLikers( final Set<? extends ItemId> items )
  {
    // Rows become itemId to personId entries, so an item without recent likers has no key at all.
    return _ibatisStatementBuilder.select( "recentLikers" ).partition( items ).asSetMultimap(
        "itemId",
        "personId" );
  }
  
  @Nonnull
  @Override
  public ImmutableSet<PersonId> getAllLikerIds( final ItemId id )
  {
    // Each liker id appears once in the result because it is returned as a set.
    return _ibatisStatementBuilder.<PersonId> select( "getAllLikerIds" ).param( id ).asSet();
  }
  
  @Override
  public ImmutableSetMultimap<ItemId, PersonId> updateSubscriptions(
      final SetMultimap<? extends ItemId, PersonId> subscriptions,
      final SubscriptionState state,
      final SubscriptionType type )
  {
    // Sets state, type and a fresh modified_at for each (item, person) entry in a single
    // partitioned update.
    _ibatisStatementBuilder.update( "updateSubscriptionStateType" ).partition(
        "globalIdPersonId",
        subscriptions.entries(),
        ImmutableMap.of( "state", state, "type", type, "modified_at", new Date() ) );
    // Returns the entries for which no row exists after the update.
    return filterInDb( subscriptions );
  }
  
  /**
   * Returns the given subscriptions that are not stored in the DB.
   */
  @Nonnull
  private ImmutableSetMultimap<ItemId, PersonId> filterInDb(
      final SetMultimap<? extends ItemId, PersonId> subscriptions )
  {
    // Any entry found in this table as a (row, column) pair is dropped. For example, input {A→p1,
    // A→p2} with only A→p1 stored yields {A→p2}.
    final ImmutableTable<ItemId, PersonId, SubscriptionModel> inDb = getExplicitSubscriptions( subscriptions );
    
    return ImmutableSetMultimap.copyOf( Multimaps.filterEntries(
        subscriptions,
        new NullIsFalsePredicate<Map.Entry<? extends ItemId, PersonId>>() {
          
          @Override
          protected boolean applySafe( final Map.Entry<? extends ItemId, PersonId> input )
          {
            return !inDb.contains( input.getKey(), input.getValue() );
          }
        } ) );
  }
  
  @Override
  public ImmutableSetMultimap<ItemId, PersonId> updateSubscriptionWhenTypeDiffers(
      final SetMultimap<? extends ItemId, PersonId> subscriptions,
      final SubscriptionState state,
      final SubscriptionType type )
  {
    // Same parameters as the three-argument updateSubscriptions but with a different statement.
    // The returned set still holds only pairs with no row at all, whether or not the stored type
    // differed.
    _ibatisStatementBuilder.update( "updateSubscriptionWhenTypeDiffers" ).partition(
        "globalIdPersonId",
        subscriptions.entries(),
        ImmutableMap.of( "state", state, "type", type, "modified_at", new Date() ) );
    return filterInDb( subscriptions );
  }
  
  @Override
  public ImmutableSetMultimap<ItemId, PersonId> updateSubscriptions(
      final SetMultimap<? extends ItemId, PersonId> subscriptions,
      final SubscriptionState state )
  {
    // Sets only state and modified_at, so the stored type is left as it is.
    _ibatisStatementBuilder.update( "updateSubscriptionState" ).partition(
        "globalIdPersonId",
        subscriptions.entries(),
        ImmutableMap.of( "state", state, "modified_at", new Date() ) );
    return filterInDb( subscriptions );
  }
  
  @Override
  public void insertSubscriptions(
      final SetMultimap<? extends ItemId, PersonId> subscriptions,
      final SubscriptionState state,
      final SubscriptionType type )
  {
    // A single Date is used so that created_at and modified_at are identical for every row
    // inserted by this call.
    final Date now = new Date();
    _ibatisStatementBuilder.insertDbSpecific( "insertSubscriptions" ).partition(
        "globalIdPersonId",
        subscriptions.entries(),
        ImmutableMap.of( "state", state, "type", type, "created_at", now, "modified_at", now ) );
  }
  
  @Override
  public void subscribeAndOverwriteOldSubscriptions( final Iterable<SubscriptionWithDate> subscriptions )
  {
    // Within one batch, every subscription is inserted first and then every subscription is
    // updated. subscriptions is iterated twice, so it has to yield the same elements on a second
    // pass.
    _ibatisStatementBuilder.batch( s -> {
      subscriptions.forEach( subscription -> _ibatisStatementBuilder.insertDbSpecific( "insertOneSubscription" ).param(
          subscription ) );
      // The update pass runs over the same elements after all the inserts have been queued.
      subscriptions.forEach( subscription -> _ibatisStatementBuilder.update( "updateOldSubscription" ).param(
          subscription ) );
    } );
  }
}
