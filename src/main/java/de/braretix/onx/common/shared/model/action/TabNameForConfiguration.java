package de.braretix.onx.common.shared.model.action;

/**
 * The tabs of the entity edit dialog whose modification the configuration file grants with the
 * action ENTITY_MODIFY_TAB.
 */
public enum TabNameForConfiguration {
    /**
     * Each tab named here can be granted on its own with ENTITY_MODIFY_TAB.
     */
    SETTINGS,
    MEMBERS,
    IMAGE,
    PRIVACY
}
