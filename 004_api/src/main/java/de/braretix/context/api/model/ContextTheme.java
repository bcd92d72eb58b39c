package de.braretix.context.api.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class ContextTheme {
}
