package de.braretix.gwt.requestcollect.client;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for a cache.
 */
public abstract class AbstractRequestCollectorCache {
    /**
     * These fields are package-private so collector code in this package can read them.
     */
    final Class<?> _asyncControllerClass;
    final String _name;

    /**
     * Creates an instance.
     *
     * @param asyncControllerClass
     *          the async controller class.
     * @param name
     *          a name.
     */
    protected AbstractRequestCollectorCache(@Nonnull final Class<?> asyncControllerClass, @Nonnull final String name) {
        _asyncControllerClass = asyncControllerClass;
        _name = name;
    }

    /**
     * Bundle the requests accumulated in the implementation class and send them to the server.
     */
    abstract void bundleRequests();

    abstract void invalidateKeys(@Nonnull final Iterable<?> keys);

    abstract void invalidateAll();

    static final class CacheEntry<O> {
        final O _value;
        /**
         * This marks a key the server did not return. The entry is cached so the key is not asked
         * for again until it expires.
         */
        final boolean _isEmpty;
        /**
         * This is the absolute time in milliseconds at which the entry counts as outdated.
         */
        private final long _releaseDate;
        private boolean _invalid = false;

        CacheEntry(@Nullable final O value, final long releaseDate, final boolean isEmpty) {
            _value = value;
            _releaseDate = releaseDate;
            _isEmpty = isEmpty;
        }

        public boolean isOutDated(final long now) {
            // An entry expires at its release time, e.g. a release date of 1000 is outdated when
            // now is 1000.
            return _invalid || _releaseDate <= now;
        }

        public void invalidate() {
            // Invalidation only marks the entry; it is removed at the next lookup or cleanUp.
            _invalid = true;
        }
    }

}
