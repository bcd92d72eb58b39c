package de.braretix.onx.common.business;

import javax.annotation.Nonnull;

/**
 * A value that is loaded on first use and then kept.
 *
 * @param <T> the type of the value
 */
public abstract class LazyLoader<T> {

    private T _value;

    /**
     * Set only after load() returns, so a load() that throws is retried on the next call.
     */
    private boolean _loaded;

    /**
     * @return the value; called at most once
     */
    @Nonnull
    protected abstract T load();

    /**
     * @return the value, loaded on the first call
     */
    @Nonnull
    public synchronized T get() {
        // get is synchronized, so concurrent first calls run load() only once.
        if (!_loaded) {
            _value = load();
            _loaded = true;
        }
        return _value;
    }
}
