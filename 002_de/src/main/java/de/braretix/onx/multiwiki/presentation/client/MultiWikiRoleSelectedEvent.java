package de.braretix.onx.multiwiki.presentation.client;

// SKELETON: written from the build's missing types; complete it from its callers.
public class MultiWikiRoleSelectedEvent {
}
