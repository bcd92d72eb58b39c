package de.braretix.onx.common.business.events;

// SKELETON: written from the build's missing types; complete it from its callers.
public class JCEventBus {
}
