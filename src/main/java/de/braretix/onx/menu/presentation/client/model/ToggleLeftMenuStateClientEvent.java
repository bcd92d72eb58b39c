package de.braretix.onx.menu.presentation.client.model;

import de.braretix.onx.common.presentation.client.events.ClientEvent;

import javax.annotation.Nonnull;

/**
 * Asks the left menu to change its {@link MenuState}.
 */
public enum ToggleLeftMenuStateClientEvent implements ClientEvent {
    /**
     * COLLAPSE_MENU and COLLAPSE_DRAWER share the target COLLAPSED. Only the guard the menu
     * applies to COLLAPSE_DRAWER tells them apart.
     */
    OPEN_MENU(MenuState.OPEN),
    COLLAPSE_MENU(MenuState.COLLAPSED),
    OPEN_DRAWER(MenuState.DRAWER),
    /** only applies while the drawer is open */
    COLLAPSE_DRAWER(MenuState.COLLAPSED);

    private final MenuState _targetState;

    ToggleLeftMenuStateClientEvent(final MenuState targetState) {
        _targetState = targetState;
    }

    @Nonnull
    public MenuState getTargetState() {
        return _targetState;
    }
}
