package de.braretix.onx.multiwiki.business.events;

// SKELETON: written from the build's missing types; complete it from its callers.
public class MultiWikiVersionCreatedEvent {
}
