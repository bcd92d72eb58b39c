package de.braretix.onx.multiwiki.shared.i18n;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface MultiWikiMessages {
}
