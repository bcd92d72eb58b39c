/*
 * Implements both the read and the write data interface by delegating to the LikeDAO, and returns
 * early on empty input so that the DAO is not called with empty collections. The number of
 * subscribers per item is read through an Ehcache-backed accessor that loads from the DAO. Every
 * write that can change subscriptions invalidates the cached counts of the items it touched, once
 * the DAO writes are done. These writes are the state and type updates, the overwrite import and
 * the deletion. like and unlike leave the cache alone, and refreshSubscriptionsCount drops every
 * cached count.
 */
package de.braretix.onx.like.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.cache.AbstractMapLoadingCacheAccessor;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.business.LikeReadDataService;
import de.braretix.onx.like.business.LikeWriteDataService;
import de.braretix.onx.like.business.model.SubscriptionModel;
import de.braretix.onx.like.integration.persistence.LikeDAO;
import de.braretix.onx.like.integration.persistence.model.SubscriptionWithDate;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads and writes likes and subscriptions over the {@link LikeDAO}; the number of subscribers of
 * an item is cached.
 */
@Service
@ParametersAreNonnullByDefault
public class LikeReadWriteDataServiceImpl implements LikeReadDataService, LikeWriteDataService {

    /**
     * Names of the caches of this service.
     */
    public enum LikeServiceEhCacheName implements EhCacheName {
        /**
         * The string is the Ehcache cache name that the accessor is built with.
         */
        SUBSCRIBERS_COUNT("like.subscribersCount");

        private final String _cacheName;

        private LikeServiceEhCacheName(final String cacheName) {
            _cacheName = cacheName;
        }

        @Override
        public String getCacheName() {
            return _cacheName;
        }
    }

    /**
     * Caches the number of subscribers per item.
     */
    private static final class SubscribersCountCacheAccessor
            extends AbstractMapLoadingCacheAccessor<LikeServiceEhCacheName, ItemId, Integer> {

        private final LikeDAO _likeDAO;

        SubscribersCountCacheAccessor(final EhcacheClient cache, final LikeDAO likeDAO) {
            super(cache, LikeServiceEhCacheName.SUBSCRIBERS_COUNT);
            _likeDAO = likeDAO;
        }

        /**
         * Loads the counts with one DAO query per id, so three ids lead to three
         * getSubscribersCount calls.
         */
        @Override
        protected Map<? extends ItemId, ? extends Integer> getFromDatabaseMulti(final Set<? extends ItemId> inputs) {
            final Map<ItemId, Integer> result = new HashMap<>();
            for (final ItemId id : inputs) {
                result.put(id, _likeDAO.getSubscribersCount(id));
            }
            return result;
        }

        @Override
        protected String keyToString(final ItemId key) {
            // Entries are keyed by the id's string form, so two ids with equal asString share one
            // cache entry.
            return key.asString();
        }
    }

    private final LikeDAO _likeDAO;

    private final SubscribersCountCacheAccessor _subscribersCountCacheAccessor;

    @Autowired
    public LikeReadWriteDataServiceImpl(final LikeDAO likeDAO, final EhcacheClient ehcacheClient) {
        _likeDAO = likeDAO;
        // The accessor is given the same DAO as this service, so cached counts and direct reads
        // come from one source.
        _subscribersCountCacheAccessor = new SubscribersCountCacheAccessor(ehcacheClient, likeDAO);
    }

    @Override
    public ImmutableMap<ItemId, Integer> getLikesCount(final Set<? extends ItemId> ids) {
        // An empty set gives an empty map without a DAO call; getRecentLikers,
        // getExplicitSubscriptions and getSubscribers do the same for empty input.
        if (ids.isEmpty()) {
            return ImmutableMap.of();
        }
        return _likeDAO.getLikesCount(ids);
    }

    @Override
    public ImmutableSet<ItemId> getLikesByPersonId(final PersonId personId) {
        return _likeDAO.getLikesByPersonId(personId);
    }

    @Override
    public ImmutableSetMultimap<ItemId, PersonId> getRecentLikers(final Set<? extends ItemId> items) {
        if (items.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        return _likeDAO.getRecentLikers(items);
    }

    @Override
    public ImmutableSet<PersonId> getAllLikerIds(final ItemId id) {
        return _likeDAO.getAllLikerIds(id);
    }

    @Override
    public ImmutableTable<ItemId, PersonId, SubscriptionModel> getExplicitSubscriptions(
            final SetMultimap<? extends ItemId, PersonId> subscriptions) {
        if (subscriptions.isEmpty()) {
            return ImmutableTable.of();
        }
        return _likeDAO.getExplicitSubscriptions(subscriptions);
    }

    @Override
    public ImmutableSetMultimap<ItemId, PersonId> hasPassiveSubscriptions(
            final SetMultimap<? extends ItemId, PersonId> subscriptions) {
        // Keeps only explicit subscriptions whose type is PASSIVE and whose state counts as
        // subscribed, either SUBSCRIBED or SUBSCRIBED_WITHOUT_MAIL. A PASSIVE row that is
        // UNSUBSCRIBED is left out, and empty input yields an empty multimap.
        final ImmutableSetMultimap.Builder<ItemId, PersonId> result = ImmutableSetMultimap.builder();
        for (final SubscriptionModel subscription : getExplicitSubscriptions(subscriptions).values()) {
            if (subscription.getType() == SubscriptionType.PASSIVE && subscription.getState().isSubscribed()) {
                result.put(subscription.getItemId(), subscription.getSubscriberId());
            }
        }
        return result.build();
    }

    @Override
    public ImmutableList<SubscriptionModel> getSubscribers(final Set<? extends ItemId> items) {
        if (items.isEmpty()) {
            return ImmutableList.of();
        }
        return _likeDAO.getSubscribers(items);
    }

    @Override
    public int getSubscribersCount(final ItemId id) {
        // Asks the accessor for a one-element map; if the map has no entry for the id, the result
        // is 0 and the null is never unboxed.
        final Integer count = _subscribersCountCacheAccessor.getMap(ImmutableSet.of(id)).get(id);
        return count != null ? count.intValue() : 0;
    }

    @Override
    public void refreshSubscriptionsCount() {
        // After this, the next getSubscribersCount call for any item reloads its count from the
        // DAO.
        _subscribersCountCacheAccessor.invalidateAll();
    }

    @Override
    public ImmutableSetMultimap<EntityId, PersonId> getSubscriptionsByEntityTypesAndPersonIds(
            @Nullable final Set<EntityType> entityTypesForSubscriptions, final Set<PersonId> personIds,
            final SubscriptionType type) {
        return _likeDAO.getSubscriptionsByEntityTypesAndPersonIds(entityTypesForSubscriptions, personIds, type);
    }

    @Override
    public void like(final ItemId id, final PersonId liker) {
        _likeDAO.like(id, liker);
    }

    @Override
    public void unlike(final ItemId id, final PersonId liker) {
        _likeDAO.unlike(id, liker);
    }

    @Override
    public void setSubscriptionStateAndType(final SetMultimap<? extends ItemId, PersonId> subscriptions,
            final SubscriptionState state, final SubscriptionType type, final boolean overwriteType) {
        // An empty multimap means there is nothing to update and no cached count to invalidate.
        if (subscriptions.isEmpty()) {
            return;
        }
        // Rows that exist are updated; the DAO answers the pairs without a row, which are inserted.
        final ImmutableSetMultimap<ItemId, PersonId> notStored = overwriteType
                ? _likeDAO.updateSubscriptions(subscriptions, state, type)
                : _likeDAO.updateSubscriptions(subscriptions, state);
        // New rows always get the given type, even when overwriteType is false, because they have
        // no stored type to keep.
        insert(notStored, state, type);
        // Runs after the update and the insert so that a count read afterwards is reloaded; only
        // the items named in the input are dropped.
        invalidateCounts(subscriptions.keySet());
    }

    @Override
    public void setSubscriptionWhenTypeDiffers(final SetMultimap<? extends ItemId, PersonId> subscriptions,
            final SubscriptionState state, final SubscriptionType type) {
        if (subscriptions.isEmpty()) {
            return;
        }
        // The DAO updates only the rows whose stored type differs, and it returns the pairs that
        // have no row at all, which are then inserted.
        final ImmutableSetMultimap<ItemId, PersonId> notStored = _likeDAO.updateSubscriptionWhenTypeDiffers(
                subscriptions, state, type);
        insert(notStored, state, type);
        invalidateCounts(subscriptions.keySet());
    }

    private void insert(final ImmutableSetMultimap<ItemId, PersonId> subscriptions, final SubscriptionState state,
            final SubscriptionType type) {
        // Skips the DAO call when every pair already had a stored row.
        if (!subscriptions.isEmpty()) {
            _likeDAO.insertSubscriptions(subscriptions, state, type);
        }
    }

    @Override
    public void subscribeAndOverwriteOldSubscriptions(final Iterable<SubscriptionWithDate> subscriptions) {
        // The distinct item ids serve both as the emptiness check and as the counts to invalidate.
        // The iterable is walked here and again by the DAO, so it must be iterable more than once.
        final ImmutableSet<ItemId> items = FluentIterable.from(subscriptions)
                .transform(SubscriptionWithDate::getItemId)
                .toSet();
        if (items.isEmpty()) {
            return;
        }
        _likeDAO.subscribeAndOverwriteOldSubscriptions(subscriptions);
        invalidateCounts(items);
    }

    @Override
    public void deleteAllForItem(final ItemId id) {
        _likeDAO.deleteAllForItem(id);
        // Only this item's cached count is dropped; counts of other items stay cached.
        invalidateCounts(ImmutableSet.of(id));
    }

    private void invalidateCounts(@Nonnull final Set<? extends ItemId> ids) {
        _subscribersCountCacheAccessor.invalidateKeys(ImmutableSet.<ItemId> copyOf(ids));
    }
}
