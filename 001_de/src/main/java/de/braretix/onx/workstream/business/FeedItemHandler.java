package de.braretix.onx.workstream.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface FeedItemHandler {
}
