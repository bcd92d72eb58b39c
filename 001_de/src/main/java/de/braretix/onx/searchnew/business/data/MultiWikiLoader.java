package de.braretix.onx.searchnew.business.data;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface MultiWikiLoader {
}
