package com.ellebex.toro.cache.ehcache;

// SKELETON: written from the build's missing types; complete it from its callers.
public class EhcacheClient {
}
