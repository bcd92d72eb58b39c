package de.braretix.onx.menu.presentation.client.model;

// SKELETON: written from the build's missing types; complete it from its callers.
public class MenuState {
}
