package de.braretix.gwt.user.client;

// SKELETON: written from the build's missing types; complete it from its callers.
public class TimerCallback {
}
