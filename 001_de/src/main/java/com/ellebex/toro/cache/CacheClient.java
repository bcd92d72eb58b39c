package com.ellebex.toro.cache;

// SKELETON: written from the build's missing types; complete it from its callers.
public class CacheClient<T> {
}
