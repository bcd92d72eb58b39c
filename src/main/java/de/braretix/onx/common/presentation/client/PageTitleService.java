/*
 * Contract for the page title: a main title, an optional suffix, and a temporary title that
 * resetTitle undoes.
 */
package de.braretix.onx.common.presentation.client;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PageTitleService {
    void setPageTitle(String title);
    @Nonnull String getPageTitle();
    void setPageTitleSuffix(@Nullable String title);
    void setTemporaryTitle(String tempTitle);
    void resetTitle();

}
