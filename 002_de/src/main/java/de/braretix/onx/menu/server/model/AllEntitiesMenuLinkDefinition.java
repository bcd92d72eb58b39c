package de.braretix.onx.menu.server.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class AllEntitiesMenuLinkDefinition {
}
