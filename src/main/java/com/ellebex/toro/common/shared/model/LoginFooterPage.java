package com.ellebex.toro.common.shared.model;

/**
 * The footer pages of the login page.
 */
public enum LoginFooterPage {
    /**
     * Reordering these changes ordinal() and the order of values().
     */
    TERMS,
    PRIVACY,
    IMPRINT,
    HELP,
    PRESS,
    ABOUT,
    ARTICLES_OF_ASSOCIATION
}
