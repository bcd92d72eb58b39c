/*
 * Queues GWT-RPC calls and sends them together as one call to the "/collector" service, run from a
 * single deferred command per round. Each round first lets every registered cache and bundler turn
 * its waiting work into queued requests, then snapshots and clears the queue and sends the request
 * array. Results come back as an array and are handed to the queued callbacks by position. The
 * queue, the caches, the bundler lists and the scheduled flag are shared by all callers through
 * the one INSTANCE, and every response schedules another round.
 */
package de.braretix.gwt.requestcollect.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.impl.RemoteServiceProxy;
import com.google.gwt.user.client.rpc.impl.RequestCallbackAdapter;

import de.braretix.gwt.requestcollect.shared.RequestCollectorRemoteService;
import de.braretix.gwt.requestcollect.shared.RequestCollectorRemoteServiceAsync;
import de.braretix.gwt.requestcollect.shared.RequestCollectorRequest;
import de.braretix.gwt.requestcollect.shared.RequestCollectorResult;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class RequestCollector implements RequestCollectorControl {

    /**
     * Only instance, since the constructor is private; the remote service stub is created once
     * with it.
     */
    public static final RequestCollector INSTANCE = new RequestCollector();

    private final RequestCollectorRemoteServiceAsync _requestControllerRemoteService;

    /**
     * Map key for registered caches; two keys are equal when both the async service class and the
     * cache name match.
     */
    private static final class CacheClassAndName {
        private final Class<?> _asyncRemoteServiceClass;
        private final String _cacheName;

        CacheClassAndName(@Nonnull final Class<?> asyncRemoteServiceClass, @Nonnull final String cacheName) {
            _asyncRemoteServiceClass = asyncRemoteServiceClass;
            _cacheName = cacheName;
        }

        @Override
        public boolean equals(final Object obj) {
            return obj == this || obj != null && obj instanceof CacheClassAndName
                    && Objects.equal(_asyncRemoteServiceClass, ((CacheClassAndName) obj)._asyncRemoteServiceClass)
                    && Objects.equal(_cacheName, ((CacheClassAndName) obj)._cacheName);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(_asyncRemoteServiceClass, _cacheName);
        }
    }


    /**
     * At most one cache per class and name pair; registerCache keeps the first one registered.
     */
    private final Map<CacheClassAndName, AbstractRequestCollectorCache> _cache = Maps.newHashMap();
    private final LinkedList<IRequestBundler> _bundlers = Lists.newLinkedList();
    /**
     * Parasite bundlers only run in rounds where the caches and normal bundlers already queued at
     * least one request.
     */
    private final LinkedList<IRequestBundler> _parasiteBundlers = Lists.newLinkedList();

    private final Scheduler.ScheduledCommand _scheduledCommand = new Scheduler.ScheduledCommand() {

        @Override
        public void execute() {
            // Cleared first, so any scheduleTimer call made while this round or its callbacks run
            // schedules a new round instead of being ignored.
            _isScheduled = false;
            // Iterates over copies, so a cache or bundler that registers or unregisters another
            // during bundleRequests does not break the loop.
            for (final AbstractRequestCollectorCache cache : ImmutableList.copyOf(_cache.values())) {
                cache.bundleRequests();
            }
            for (final IRequestBundler bundler : ImmutableList.copyOf(_bundlers)) {
                bundler.bundleRequests();
            }
            // Nothing was queued, so no call is sent and parasite bundlers do not run.
            if (_queue.isEmpty())
                return;
            for (final IRequestBundler bundler : ImmutableList.copyOf(_parasiteBundlers)) {
                bundler.bundleRequests();
            }
            // Position j in both arrays must match, because results are paired with callbacks by
            // index in onSuccess.
            final RequestAndCallback[] queued = new RequestAndCallback[_queue.size()];
            final RequestCollectorRequest[] requests = new RequestCollectorRequest[queued.length];
            int j = 0;
            for (final RequestAndCallback requestAndCallback : _queue) {
                queued[j] = requestAndCallback;
                requests[j] = requestAndCallback._request;
                j++;
            }
            // Cleared before the call goes out, so requests queued while it is in flight go into
            // the next round rather than this array.
            _queue.clear();
            _requestControllerRemoteService.handleRequest(requests, new AsyncCallback<RequestCollectorResult[]>() {

                @Override
                public void onFailure(final Throwable caught) {
                    // A failed batch call fails every request in it; an exception from one
                    // callback is logged so the remaining callbacks still run.
                    for (final RequestAndCallback requestAndCallback : queued) {
                        try {
                            requestAndCallback._callback.onFailure(caught);
                        }
                        catch (final RuntimeException e) {
                            LoggingUtil.error(RequestCollector.this, e.toString(), e);
                        }
                    }
                    // Starts another round after the callbacks ran, so caches and bundlers can
                    // send what those callbacks queued.
                    scheduleTimer();
                }

                @Override
                public void onSuccess(final RequestCollectorResult[] result) {
                    // Pairs by index up to the shorter length; for example with 3 queued requests
                    // and 2 results, the third callback is never called.
                    for (int i = 0; i < queued.length && i < result.length; i++) {
                        try {
                            result[i].handleCallback(queued[i]);
                        }
                        catch (final RuntimeException e) {
                            LoggingUtil.error(RequestCollector.this, e.toString(), e);
                        }
                    }
                    scheduleTimer();
                }
            });
        }
    };

    /**
     * True from scheduleTimer until the command starts, so at most one deferred command is
     * pending.
     */
    private boolean _isScheduled = false;
    private final List<RequestAndCallback> _queue = Lists.newLinkedList();

    @Nonnull
    private RequestCollectorRemoteServiceAsync createRemoteService() {
        final RequestCollectorRemoteServiceAsync result = GWT.create(RequestCollectorRemoteService.class);
        // Points the batch stub at the fixed "/collector" path instead of its default entry point.
        UrlUtil.setRemoteServiceUrl(result, "/collector");
        return result;
    }

    private RequestCollector() {
        _requestControllerRemoteService = createRemoteService();
    }

    public void collectRequest(final RemoteServiceProxy proxy,
            final RequestCallbackAdapter.ResponseReader responseReader,
            final String requestData,
            final AsyncCallback<?> callback) {
        // cut off "/toro/rpc" from path
        String path = proxy.getServiceEntryPoint();
        // Requires the entry point to start with that prefix; for example "/toro/rpc/user" becomes
        // "/user", and an entry point shorter than the prefix throws
        // StringIndexOutOfBoundsException.
        path = path.substring("/toro/rpc".length());
        final RequestCollectorRequest request = new RequestCollectorRequest(path, requestData);
        _queue.add(new RequestAndCallback(proxy, request, responseReader, callback));
        scheduleTimer();
    }

    @Override
    public void scheduleTimer() {
        if (!_isScheduled) {
            _isScheduled = true;
            // Deferred, so every request made in the current event loop turn ends up in the same
            // batch.
            Scheduler.get().scheduleDeferred(_scheduledCommand);
        }
    }

    /**
     * False when the browser has no localStorage or the "requestcollector" item is exactly
     * "false"; a missing item leaves collecting on.
     */
    public native boolean isEnabled() /*-{
        return $wnd.localStorage && $wnd.localStorage.getItem("requestcollector") != "false";
    }-*/;

    @SuppressWarnings("unchecked")
    @Nonnull
    public <T extends AbstractRequestCollectorCache> T registerCache(final T cache) {
        // Returns the already registered cache when one exists for this class and name, so callers
        // must keep using the returned object, not their argument.
        final CacheClassAndName cacheClassAndName = new CacheClassAndName(cache._asyncControllerClass, cache._name);
        final T existing = (T) _cache.get(cacheClassAndName);
        if (existing != null)
            return existing;
        _cache.put(cacheClassAndName, cache);
        return cache;
    }

    @Override
    public <T extends IRequestBundler> T registerParasiteBundler(final T bundler) {
        _parasiteBundlers.add(bundler);
        return bundler;
    }

    @Override
    public <T extends IRequestBundler> T registerBundler(final T bundler) {
        _bundlers.add(bundler);
        return bundler;
    }

    @Override
    public boolean unregisterBundler(final IRequestBundler bundler) {
        // Both removals run as separate statements, so a bundler registered in both lists leaves
        // both.
        final boolean wasParasite = _parasiteBundlers.remove(bundler);
        final boolean wasNormal = _bundlers.remove(bundler);
        return wasParasite || wasNormal;
    }

    @Nonnull
    private AbstractRequestCollectorCache getCache(final Class<?> asyncRemoteServiceClass, final String cacheName) {
        final AbstractRequestCollectorCache cache = _cache.get(new CacheClassAndName(asyncRemoteServiceClass, cacheName));
        // Every invalidate method goes through here, so naming an unregistered cache throws
        // instead of doing nothing.
        if (cache == null)
            throw new IllegalArgumentException("tried to access non existent cache!");
        return cache;
    }

    @Override
    public void invalidateKeys(final Class<?> asyncRemoteServiceClass, final String cacheName, final Iterable<?> keys) {
        getCache(asyncRemoteServiceClass, cacheName).invalidateKeys(keys);
    }

    @Override
    public void invalidateKey(final Class<?> asyncRemoteServiceClass, final String cacheName,
            final Object key) {
        invalidateKeys(asyncRemoteServiceClass, cacheName, ImmutableSet.of(key));
    }

    @Override
    public void invalidateKey(final Class<?> asyncRemoteServiceClass, final String cacheName,
            final Object... keys) {
        // Copying into a set drops duplicate keys before they reach the cache.
        invalidateKeys(asyncRemoteServiceClass, cacheName, ImmutableSet.copyOf(keys));
    }

    @Override
    public void invalidateCache(final Class<?> asyncRemoteServiceClass, final String cacheName) {
        getCache(asyncRemoteServiceClass, cacheName).invalidateAll();
    }
}
