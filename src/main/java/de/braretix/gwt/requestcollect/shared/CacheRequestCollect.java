package de.braretix.gwt.requestcollect.shared;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an async service method whose results the request collector keeps in a client side cache:
 * a method with only a callback gets a single value cache, a method with one ImmutableSet input
 * and a Map result a multi value cache.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CacheRequestCollect {

    /**
     * Default lifetime of a cached value: five minutes.
     */
    long DEFAULT_TIME_TO_LIVE_MILLIS = 5L * 60L * 1000L;

    /**
     * Name of the cache; methods of one async service with the same name share their cache, so its
     * entries can be invalidated together.
     */
    String name();

    /**
     * Milliseconds a cached value stays valid; a negative value only joins calls of the same batch.
     */
    long timeToLiveMillis() default DEFAULT_TIME_TO_LIVE_MILLIS;
}
