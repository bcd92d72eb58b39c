package com.ellebex.toro.client.mediator;

import javax.annotation.Nullable;

/**
 * Implementations receive null when no title part applies, so they must accept it.
 */
@FunctionalInterface
public interface PageTitleCallback {
    /**
     * Method to set an optional page title.
     *
     * @param pageTitlePart part of the page title
     */
    void setPageTitle(@Nullable String pageTitlePart);
}
