package de.braretix.onx.common.cache;

// SKELETON: written from the build's missing types; complete it from its callers.
public class AbstractSingleLoadingCacheAccessor<T1, T2, T3> {
}
