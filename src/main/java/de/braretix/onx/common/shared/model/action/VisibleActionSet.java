package de.braretix.onx.common.shared.model.action;

/**
 * The places of the client that show a set of actions; each place asks for its own set.
 */
public enum VisibleActionSet {
    /**
     * Each constant is a separate place with its own set.
     */
    OPTIONS_MODULE,
    SEARCH_BADGES
}
