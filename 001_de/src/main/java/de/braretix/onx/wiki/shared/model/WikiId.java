package de.braretix.onx.wiki.shared.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class WikiId {
}
