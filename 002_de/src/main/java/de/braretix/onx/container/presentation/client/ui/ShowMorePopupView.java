package de.braretix.onx.container.presentation.client.ui;

// SKELETON: written from the build's missing types; complete it from its callers.
public interface ShowMorePopupView<T> {
}
