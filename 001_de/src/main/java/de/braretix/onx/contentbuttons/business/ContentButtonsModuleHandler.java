package de.braretix.onx.contentbuttons.business;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface ContentButtonsModuleHandler {
}
