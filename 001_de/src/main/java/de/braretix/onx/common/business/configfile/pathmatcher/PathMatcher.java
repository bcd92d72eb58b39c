package de.braretix.onx.common.business.configfile.pathmatcher;

// SKELETON: written from the build's missing types; complete it from its callers.
public class PathMatcher<T1, T2> {
}
