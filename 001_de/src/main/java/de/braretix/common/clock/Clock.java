package de.braretix.common.clock;

// SKELETON: written from the build's missing types; complete it from its callers.
public class Clock {
}
