package com.ellebex.toro.cache.memcached;

// SKELETON: written from the build's missing types; complete it from its callers.
public class MemcachedClientCache {
}
