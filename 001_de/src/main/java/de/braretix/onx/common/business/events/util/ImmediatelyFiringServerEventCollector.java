package de.braretix.onx.common.business.events.util;

// SKELETON: written from the build's missing types; complete it from its callers.
public class ImmediatelyFiringServerEventCollector {
}
