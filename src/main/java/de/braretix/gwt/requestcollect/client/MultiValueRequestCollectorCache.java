package de.braretix.gwt.requestcollect.client;

import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A cache which loads the values for multiple keys with one bundled request.
 *
 * <p>Example: <pre>
 *   public class SomethingLoaderService extends MultiValueRequestCollectorCache<Long, String> {
 *      public SomethingLoaderService() {
 *        super(MyServiceAsync.class, "my service", 60L * 1000L);
 *      }
 *      protected void callback(
 *          ImmutableSet<? extends Long> keys,
 *          AsyncCallback<? super HashMap<Long, String>> callback) {
 *            getMyService().loadSomething(keys, callback);
 *      }
 *   }
 *   ...
 *   public class SomethingOnServerLoader {
 *      public void loadSomething(ImmutableSet<? extends Long> keys,
 *              AsyncCallback<? super HashMap<Long, String>> callback) {
 *         // server implementation loads objects with the given ids, load from db or compute
 *         HashMap<Long, String> result = ...
 *         callback.onSuccess(result);
 *      }
 *   }
 *   ...
 * </pre>
 *
 * @param <I>
 *            the key used to identify a value.
 * @param <O>
 *            the value that is identified by the key.
 */
public abstract class MultiValueRequestCollectorCache<I, O> extends AbstractRequestCollectorCache {
    private final Map<I, CacheEntry<O>> _cache = Maps.newHashMap();
    /**
     * The list is swapped for a fresh one at each bundling, so requests added during a bundle wait
     * for the next round.
     */
    private List<BundledRequestAndCallback<I, O>> _callbacks = Lists.newLinkedList();
    /**
     * While true, bundling is skipped, so at most one server call is in flight. The flag is
     * cleared in cleanUp after the callbacks run.
     */
    private boolean _requestPending = false;

    private final long _timeToLiveMillis;

    /**
     * Creates an instance.
     *
     * @param asyncControllerClass the async controller class.
     * @param name a name for debugging.
     * @param timeToLiveMillis the cache values will expire after this time.
     */
    protected MultiValueRequestCollectorCache(@Nonnull final Class<?> asyncControllerClass, @Nonnull final String name,
                                              final long timeToLiveMillis) {
        super(asyncControllerClass, name);

        _timeToLiveMillis = timeToLiveMillis;
    }

    /**
     * Server call implementation - server implementation should return a map of every given key.
     *
     * @param keys keys to look for.
     * @param callback result of callback should contain values identified by the given
     * keys - if no such value exists for a given key, just don't add it to the map.
     */
    protected abstract void callback(@Nonnull final ImmutableSet<? extends I> keys,
                                     @Nonnull final AsyncCallback<? super HashMap<I, O>> callback);

    /**
     * Call the server to retrieve a value for given key.
     *
     * @param input the key to load.
     * @param callback callback will be notified when value was found or requesting
     *          the server raised an error.
     */
    public void call(@Nonnull final I input, @Nonnull final AsyncCallback<O> callback) {
        // A missing key yields onSuccess(null), not a failure, because the result map just lacks
        // the key.
        call(ImmutableSet.of(input), new AsyncCallback<HashMap<I, O>>() {

            @Override
            public void onFailure(final Throwable caught) {
                callback.onFailure(caught);
            }

            @Override
            public void onSuccess(final HashMap<I, O> result) {
                callback.onSuccess(result.get(input));
            }
        });
    }

    /**
     * Schedules a request to load the the given key.
     *
     * <p>The actual server call will happen when the RequestCollector calls this cache's
     * {@link #bundleRequests()} method.
     *
     * <p>As the result contains only the keys found, the client call implementation must use the
     * okay callback instead of the fail callback for unknown ids!
     *
     * @param input keys to load.
     * @param callback will be notified with the result from the server.
     */
    public void call(@Nonnull final Iterable<? extends I> input,
                     @Nonnull final AsyncCallback<? super HashMap<I, O>> callback) {
        // The keys are copied at call time, so later changes to the input do not matter and
        // duplicate keys collapse.
        _callbacks.add(new BundledRequestAndCallback<I, O>(ImmutableSet.copyOf(input), callback));
        RequestCollector.INSTANCE.scheduleTimer();
    }

    /**
     * @see AbstractRequestCollectorCache#bundleRequests()
     */
    @Override
    public void bundleRequests() {
        // Nothing is lost when this returns early while a request is pending. Queued callbacks
        // stay and are handled on the next bundling.
        if (_callbacks.isEmpty() || _requestPending) {
            return;
        }
        final List<BundledRequestAndCallback<I, O>> callbacks = _callbacks;
        _callbacks = Lists.newLinkedList();

        _requestPending = true;

        final long now = System.currentTimeMillis();
        final ImmutableSet.Builder<I> missingKeysBuilder = ImmutableSet.builder();
        for (final BundledRequestAndCallback<I, O> callback : callbacks) {
            for (final I key : callback._keys) {
                final CacheEntry<O> entry = _cache.get(key);
                if (entry == null) {
                    missingKeysBuilder.add(key);
                } else if (entry.isOutDated(now)) {
                    _cache.remove(key);
                    missingKeysBuilder.add(key);
                }
            }
        }

        // Keys shared by several callers are requested only once, e.g. callers asking {1,2} and
        // {2,3} send {1,2,3}.
        final ImmutableSet<I> missingKeys = missingKeysBuilder.build();
        final LoadMissingKeysCallback asyncCallback = new LoadMissingKeysCallback(callbacks, missingKeys);
        if (missingKeys.isEmpty()) {
            // no request necessary, as everything is in the cache!
            // Still execute the callback, so the client can just rely on the callback after the
            // request has happened and doesn't have to implement differently for the case that
            // the results may have already be cached!
            asyncCallback.onSuccess(Maps.<I, O>newHashMapWithExpectedSize(0));
        } else {
            callback(missingKeys, asyncCallback);
        }
    }

    private final class LoadMissingKeysCallback implements AsyncCallback<Map<I, O>> {
        private final List<BundledRequestAndCallback<I, O>> _pendingCallbacks;
        private final ImmutableSet<I> _missingKeys;

        private LoadMissingKeysCallback(@Nonnull final List<BundledRequestAndCallback<I, O>> callbacks,
                                        @Nonnull final ImmutableSet<I> missingKeys) {
            _pendingCallbacks = callbacks;
            _missingKeys = missingKeys;
        }

        @Override
        public void onFailure(final Throwable caught) {
            // A failure is passed to every bundled caller, including those whose keys were all
            // cached.
            for (final BundledRequestAndCallback<I, O> callback : _pendingCallbacks) {
                try {
                    callback._callback.onFailure(caught);
                } catch (final RuntimeException e) {
                    // just log exceptions in callbacks
                    LoggingUtil.error(MultiValueRequestCollectorCache.this, e.toString());
                }
            }
            cleanUp();
        }

        @Override
        public void onSuccess(final Map<I, O> result) {
            // All entries from one response share one expiry, computed after the response arrives.
            final long releaseDate = System.currentTimeMillis() + _timeToLiveMillis;
            for (final BundledRequestAndCallback<I, O> callback : _pendingCallbacks) {
                final HashMap<I, O> filteredResult = Maps.newHashMap();
                for (final I key : callback._keys) {
                    if (_missingKeys.contains(key)) {
                        // add/update from new result
                        final O found = result.get(key);
                        // A key mapped to a null value counts as found; only a key absent from the
                        // map is stored as empty.
                        if (found == null && !result.containsKey(key)) {
                            // not found: remember as empty, the key stays absent from the filtered result
                            _cache.put(key, new CacheEntry<O>(null, releaseDate, true));
                        } else {
                            filteredResult.put(key, found);
                            // possibly overwrite (which is fine)
                            _cache.put(key, new CacheEntry<>(found, releaseDate, false));
                        }
                    } else {
                        // add from cache entry
                        final CacheEntry<O> cacheEntry = _cache.get(key);
                        // The entry may already be gone if cleanUp ran meanwhile; the key is then
                        // just left out.
                        if (cacheEntry != null && !cacheEntry._isEmpty) {
                            // we don't contain empty values in the result
                            // for the filtered result set
                            filteredResult.put(key, cacheEntry._value);
                        }
                    }
                }
                // Exceptions are caught per caller so that one failing callback does not stop the
                // others or skip cleanUp.
                try {
                    callback._callback.onSuccess(filteredResult);
                } catch (final RuntimeException e) {
                    // just log exceptions in callbacks
                    LoggingUtil.error(MultiValueRequestCollectorCache.this, e.toString());
                }
            }

            cleanUp();
        }
    }

    private void cleanUp() {
        final long now = System.currentTimeMillis();
        // This removes expired and invalidated entries so the map does not grow without bound.
        for (final Iterator<CacheEntry<O>> it = _cache.values().iterator(); it.hasNext(); ) {
            final CacheEntry<O> entry = it.next();
            if (entry.isOutDated(now)) {
                it.remove();
            }
        }
        // This must run on both paths, or bundleRequests would return early forever.
        _requestPending = false;
    }

    private static final class BundledRequestAndCallback<I, O> {
        private final ImmutableSet<I> _keys;
        private final AsyncCallback<? super HashMap<I, O>> _callback;

        BundledRequestAndCallback(
                @Nonnull final ImmutableSet<I> keys, @Nonnull final AsyncCallback<? super HashMap<I, O>> callback) {
            _keys = keys;
            _callback = callback;
        }
    }

    @Override
    void invalidateKeys(final Iterable<?> keys) {
        for (final Object key : keys) {
            // Keys not in the cache are ignored.
            final CacheEntry<O> entry = _cache.get(key);
            invalidateEntry(entry);
        }
    }

    @Override
    void invalidateAll() {
        for (final CacheEntry<O> entry : _cache.values()) {
            invalidateEntry(entry);
        }
    }

    private static void invalidateEntry(@Nullable final CacheEntry<?> entry) {
        if (entry != null) {
            entry.invalidate();
        }
    }
}
