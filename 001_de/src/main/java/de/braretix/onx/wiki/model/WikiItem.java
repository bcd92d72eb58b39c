package de.braretix.onx.wiki.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class WikiItem {
}
