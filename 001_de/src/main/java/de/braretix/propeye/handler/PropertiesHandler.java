package de.braretix.propeye.handler;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface PropertiesHandler {
}
