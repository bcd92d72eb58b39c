package de.braretix.onx.workstream.business;

import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * Counts how the newest workstream dates are read, to watch the caches of them.
 */
public interface WorkstreamReadMonitor {

    /**
     * The things counted.
     */
    enum What {
        /** Requests of the newest dates of the items' own messages. */
        NEWEST_DIRECT_REQUESTS,
        /** Items asked for in these requests. */
        NEWEST_DIRECT_REQUESTS_PARAMS,
        /** Requests that had to read from the database. */
        NEWEST_DIRECT_CACHE_MISS,
        /** Items read from the database. */
        NEWEST_DIRECT_CACHE_MISS_PARAMS,
        /** Requests of the newest dates of the messages below the items. */
        NEWEST_INDIRECT_REQUESTS,
        /** Items asked for in these requests. */
        NEWEST_INDIRECT_REQUESTS_PARAMS,
        /** Requests that had to read from the database. */
        NEWEST_INDIRECT_CACHE_MISS,
        /** Items read from the database. */
        NEWEST_INDIRECT_CACHE_MISS_PARAMS
    }

    /**
     * Counts one.
     */
    void count(@Nonnull What what);

    /**
     * Counts the given number.
     */
    void count(@Nonnull What what, int count);

    /**
     * @return the counts so far
     */
    @Nonnull
    ImmutableMap<What, Long> getCounts();
}
