package de.braretix.onx.multiwiki.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface MultiWikiVersionDeletionHandler {
}
