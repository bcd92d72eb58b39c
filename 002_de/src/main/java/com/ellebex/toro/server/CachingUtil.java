package com.ellebex.toro.server;

// SKELETON: written from the build's missing types; complete it from its callers.
public class CachingUtil {
}
