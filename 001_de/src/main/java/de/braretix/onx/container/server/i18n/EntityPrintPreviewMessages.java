package de.braretix.onx.container.server.i18n;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface EntityPrintPreviewMessages {
}
