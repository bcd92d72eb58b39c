package de.braretix.onx.workstream.business.event;

// SKELETON: written from the build's missing types; complete it from its callers.
public class MicroblogPostingUpdatedEvent {
}
