package de.braretix.onx.common.business.components;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface TeaserModuleHandler {
}
