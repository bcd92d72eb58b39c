package de.braretix.onx.like.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface LikeWriteDataService {
}
