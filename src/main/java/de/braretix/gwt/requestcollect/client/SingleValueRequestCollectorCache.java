/*
 * Base class for a cache holding one value fetched by one remote call shared by all waiting
 * callers. A caller is answered at once from an unexpired entry, otherwise the callback is queued
 * and a collector round is scheduled; in that round bundleRequests sends at most one call via the
 * subclass's callback method. The response fills the entry with an expiry time and is handed to
 * every queued callback, and invalidation only drops the stored entry.
 */
package de.braretix.gwt.requestcollect.client;

import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.collect.Lists;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.LinkedList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public abstract class SingleValueRequestCollectorCache<O>
        extends AbstractRequestCollectorCache {

    private CacheEntry<O> _cache = null;
    /**
     * Replaced, not cleared, when the response arrives, so callers added during notification wait
     * for a new request.
     */
    private LinkedList<AsyncCallback<O>> _callbacks = Lists.newLinkedList();
    /**
     * Keeps a second call from being sent while one is in flight; waiting callbacks are served by
     * the pending response.
     */
    private boolean _requestPending = false;

    private final long _timeToLiveMillis;

    protected SingleValueRequestCollectorCache(@Nonnull final Class<?> asyncControllerClass,
            @Nonnull final String name, final long timeToLiveMillis) {
        super(asyncControllerClass, name);
        this._timeToLiveMillis = timeToLiveMillis;
    }

    @Override
    public void bundleRequests() {
        // Drops an expired entry before the check.
        getClearedCache();
        if (this._callbacks.isEmpty() || this._requestPending) {
            // nothing waiting or a request is already pending
            return;
        }
        this._requestPending = true;
        callback(new AsyncCallback<O>() {

            @Override
            public void onFailure(final Throwable caught) {
                for (final AsyncCallback<O> callback : copyOfCallbacks()) {
                    try {
                        callback.onFailure(caught);
                    }
                    catch (final RuntimeException e) {
                        LoggingUtil.error(SingleValueRequestCollectorCache.this, e.toString());
                    }
                }
                // Reset after all callbacks ran, so requests made inside them are only sent in a
                // later round.
                SingleValueRequestCollectorCache.this._requestPending = false;
            }

            @Override
            public void onSuccess(final O result) {
                // Expires timeToLiveMillis after the response; for example a 60000 ttl received at
                // time T is used until T + 60000. A null result is stored too.
                _cache = new CacheEntry<>(result, System.currentTimeMillis() + SingleValueRequestCollectorCache.this._timeToLiveMillis, result == null);
                for (final AsyncCallback<O> callback : copyOfCallbacks()) {
                    try {
                        callback.onSuccess(result);
                    }
                    catch (final RuntimeException e) {
                        LoggingUtil.error(SingleValueRequestCollectorCache.this, e.toString());
                    }
                }
                SingleValueRequestCollectorCache.this._requestPending = false;
            }
        });
    }

    @CheckForNull
    private CacheEntry<O> getClearedCache() {
        if (this._cache != null && this._cache.isOutDated(System.currentTimeMillis())) {
            this._cache = null;
        }
        return this._cache;
    }

    @Nonnull
    private Iterable<AsyncCallback<O>> copyOfCallbacks() {
        final LinkedList<AsyncCallback<O>> result = this._callbacks;
        this._callbacks = Lists.newLinkedList();
        return result;
    }

    /**
     * Subclasses make the actual remote call here and must call the given callback exactly once,
     * or _requestPending stays true and later callers never get an answer.
     */
    protected abstract void callback(@Nonnull AsyncCallback<O> asyncCallback);

    public void call(@Nonnull final AsyncCallback<O> asyncCallback) {
        final CacheEntry<O> cache = getClearedCache();
        if (cache != null) {
            try {
                // A fresh entry is returned synchronously, within this call, not in a later event.
                asyncCallback.onSuccess(cache._value);
            }
            catch (final RuntimeException e) {
                LoggingUtil.error(this, e.toString());
            }
        } else {
            this._callbacks.add(asyncCallback);
            // The callback waits until the next collector round calls bundleRequests.
            RequestCollector.INSTANCE.scheduleTimer();
        }
    }

    @Override
    void invalidateKeys(final Iterable<?> keys) {
        // just clear
        invalidateAll();
    }

    @Override
    void invalidateAll() {
        // clear cache
        this._cache = null;
    }
}
