/*
 * Defines what other code may do with the collector: schedule a flush round, add or remove
 * bundlers, and invalidate keys or whole caches named by async service class and cache name.
 */
package de.braretix.gwt.requestcollect.client;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface RequestCollectorControl {

    void scheduleTimer();

    @Nonnull
    <T extends IRequestBundler> T registerBundler(T bundler);

    @Nonnull
    <T extends IRequestBundler> T registerParasiteBundler(T bundler);

    /**
     * True when the bundler was found in either the normal or the parasite list.
     */
    boolean unregisterBundler(IRequestBundler bundler);

    void invalidateKeys(Class<?> asyncRemoteServiceClass, String cacheName, Iterable<?> keys);

    void invalidateKey(Class<?> asyncRemoteServiceClass, String cacheName, Object key);

    void invalidateKey(Class<?> asyncRemoteServiceClass, String cacheName, Object... keys);

    void invalidateCache(Class<?> asyncRemoteServiceClass, String cacheName);
}
