package de.braretix.onx.thumbor.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface ThumborService {
}
