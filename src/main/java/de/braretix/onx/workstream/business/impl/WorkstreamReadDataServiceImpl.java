package de.braretix.onx.workstream.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.cache.AbstractMapLoadingCacheAccessor;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.workstream.business.WorkstreamReadMediator;
import de.braretix.onx.workstream.business.WorkstreamReadService;
import de.braretix.onx.workstream.business.WorkstreamService;
import de.braretix.onx.workstream.integration.persistence.WorkstreamReadDAO;
import de.braretix.onx.workstream.shared.model.StopWorkstreamReadPolling;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamReadClientModel;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link WorkstreamReadService} and {@link WorkstreamReadMediator}: a workstream
 * is read when no other person wrote a message into it since the user read it last (or since the
 * configured minimum date). The read dates are stored per person and item and cached.
 */
@Service
@ParametersAreNonnullByDefault
public class WorkstreamReadDataServiceImpl implements WorkstreamReadService, WorkstreamReadMediator {

    /**
     * Names of the caches of the read dates.
     */
    public enum WorkstreamReadEhcacheName implements EhCacheName {
        /**
         * The only cache of this service; its name becomes "workstream.read.READ_DATES".
         */
        READ_DATES;

        @Override
        public String getCacheName() {
            return "workstream.read." + name();
        }
    }

    /**
     * A person and an item, the key of a read date.
     */
    private static final class ReadKey {

        private final PersonId _personId;

        private final ItemId _itemId;

        ReadKey(final PersonId personId, final ItemId itemId) {
            _personId = personId;
            _itemId = itemId;
        }

        @Override
        public boolean equals(final Object obj) {
            // Equal only when both the person and the item are equal; hashCode below combines the
            // same two fields.
            return obj instanceof ReadKey && _personId.equals(((ReadKey) obj)._personId)
                    && _itemId.equals(((ReadKey) obj)._itemId);
        }

        @Override
        public int hashCode() {
            return 31 * _personId.hashCode() + _itemId.hashCode();
        }
    }

    /**
     * Caches the read dates; a workstream never read has the date 0.
     */
    private static final class ReadDateCacheAccessor extends AbstractMapLoadingCacheAccessor<WorkstreamReadEhcacheName, ReadKey, Date> {

        private final WorkstreamReadDAO _dao;

        ReadDateCacheAccessor(final EhcacheClient cache, final WorkstreamReadDAO dao) {
            super(cache, WorkstreamReadEhcacheName.READ_DATES);
            _dao = dao;
        }

        @Override
        protected Map<? extends ReadKey, ? extends Date> getFromDatabaseMulti(final Set<? extends ReadKey> inputs) {
            final Map<ReadKey, Date> result = new HashMap<>();
            for (final ReadKey key : inputs) {
                // Each key is read with its own DAO call over a one-item set.
                final Date date = _dao.getReadDates(key._personId, ImmutableSet.of(key._itemId)).get(key._itemId);
                // A missing read date becomes epoch 0, so every requested key gets a value. Epoch
                // 0 is never after the configured minimum date, which getUnreadMessages then uses
                // instead.
                result.put(key, date != null ? date : new Date(0));
            }
            return result;
        }

        @Override
        protected String keyToString(final ReadKey key) {
            // Cache key string: person id 42 gives "42:" followed by the item's string form.
            return key._personId.getId() + ":" + key._itemId.asString();
        }
    }

    private final WorkstreamReadDAO _dao;

    private final ReadDateCacheAccessor _readDateCacheAccessor;

    @Autowired
    private Settings _settings;

    @Autowired
    private ItemService _itemService;

    @Autowired
    @Lazy
    private WorkstreamService _workstreamService;

    @Autowired
    private Clock _clock;

    /**
     * The DAO and cache client come in through the constructor because the cache accessor is built
     * here and needs both; field-injected values are not set yet while the constructor runs.
     */
    @Autowired
    public WorkstreamReadDataServiceImpl(final WorkstreamReadDAO dao, final EhcacheClient ehcacheClient) {
        _dao = dao;
        _readDateCacheAccessor = new ReadDateCacheAccessor(ehcacheClient, dao);
    }

    @Override
    public void markRead(final ItemId itemId, final SearchAuthorizationCheckContext authorizationContext) {
        // When marking is disabled, no date is stored and nothing is thrown.
        if (!_settings.getWorkstreamReadConfig().isMarkReadEnabled()) {
            return;
        }
        final PersonId personId = authorizationContext.getUserId();
        // The database is written before the cache key is dropped, so the next load reads the new
        // date.
        _dao.setReadDate(personId, itemId, _clock.nowDate());
        // Only this person's key for this item is invalidated.
        _readDateCacheAccessor.invalidateKeys(ImmutableSet.of(new ReadKey(personId, itemId)));
    }

    @Override
    public ImmutableMap<ItemId, WorkstreamReadClientModel> getUnreadWorkstreamEntries(
            final ImmutableMap<ItemId, WorkstreamReadClientModel> existing, final ImmutableSet<ItemId> missing,
            final SearchAuthorizationCheckContext authorizationContext) {
        // Disabled polling is signalled by an exception, not by an empty result.
        if (!_settings.getWorkstreamReadConfig().isPollingEnabled()) {
            throw new StopWorkstreamReadPolling();
        }
        // One clock reading is shared by every entry of this response.
        final Date now = _clock.nowDate();
        final ImmutableMap.Builder<ItemId, WorkstreamReadClientModel> result = ImmutableMap.builder();
        // Both the ids the client already had and the missing ones are checked again. Ids whose
        // item no longer exists are absent from the result.
        for (final Map.Entry<ItemId, ImmutableSet<WorkstreamMessageId>> e : getUnreadMessages(
                ImmutableSet.copyOf(Sets.union(existing.keySet(), missing)), authorizationContext).entrySet()) {
            // The flag is true when the set of unread messages is empty.
            result.put(e.getKey(), new WorkstreamReadClientModel(e.getValue().isEmpty(), now));
        }
        return result.build();
    }

    @Override
    public ImmutableMap<ItemId, Integer> getNumberOfUnreadMessagesByUserAndItemId(final ImmutableSet<ItemId> itemIds,
            final SearchAuthorizationCheckContext authorizationContext) {
        final ImmutableMap.Builder<ItemId, Integer> result = ImmutableMap.builder();
        for (final Map.Entry<ItemId, ImmutableSet<WorkstreamMessageId>> e : getUnreadMessages(itemIds, authorizationContext)
                .entrySet()) {
            // Items that do not exist are absent here rather than given 0.
            result.put(e.getKey(), e.getValue().size());
        }
        return result.build();
    }

    /**
     * @return for each item that exists, the messages of others since the user read its workstream
     *         last
     */
    @Nonnull
    private ImmutableMap<ItemId, ImmutableSet<WorkstreamMessageId>> getUnreadMessages(final Set<ItemId> itemIds,
            final SearchAuthorizationCheckContext authorizationContext) {
        final PersonId personId = authorizationContext.getUserId();
        final Date minDate = _settings.getWorkstreamReadMinDate().toDate();
        // The builder throws on a duplicate key. The person is fixed and itemIds is a set, so each
        // key occurs once.
        final ImmutableMap.Builder<ReadKey, ItemId> keys = ImmutableMap.builder();
        for (final ItemId itemId : itemIds) {
            keys.put(new ReadKey(personId, itemId), itemId);
        }
        final ImmutableMap<ReadKey, ItemId> keyToItem = keys.build();
        final Map<ReadKey, Date> readDates = _readDateCacheAccessor.getMap(keyToItem.keySet());
        // All items are loaded in one call, before the loop.
        final ImmutableMap<ItemId, Item<? extends ItemId>> items = _itemService.getByIds(itemIds);
        final ImmutableMap.Builder<ItemId, ImmutableSet<WorkstreamMessageId>> result = ImmutableMap.builder();
        for (final Map.Entry<ReadKey, ItemId> e : keyToItem.entrySet()) {
            final Item<? extends ItemId> item = items.get(e.getValue());
            if (item == null) {
                continue;
            }
            final Date readDate = readDates.get(e.getKey());
            // The later of the read date and the minimum date. For example, a read date before the
            // minimum date, epoch 0, or no cached date at all all give the minimum date.
            final Date since = readDate != null && readDate.after(minDate) ? readDate : minDate;
            // Each item's lookup checks read permission and the workstream module. One item the
            // user may not read therefore throws and fails the whole result.
            result.put(e.getValue(), _workstreamService.getAllNewMessagesByOthersSince(item, since, authorizationContext));
        }
        return result.build();
    }

    /**
     * Forgets the read dates of the given items, e.g. because they are deleted.
     */
    public void deleteReadDates(final Set<? extends ItemId> itemIds) {
        _dao.deleteByItemIds(itemIds);
        // Read keys contain the person, so the entries of an item cannot be found by item id
        // alone; the whole cache is cleared instead.
        _readDateCacheAccessor.invalidateAll();
    }
}
