package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nonnull;

/**
 * The small page header: a breadcrumb with optional icons next to it.
 */
public interface SmallHeaderView extends IsWidget {

    /**
     * Replaces the breadcrumb.
     */
    void setBreadcrumb(@Nonnull BreadCrumbWidget breadcrumb);

    /**
     * Replaces the breadcrumb by a single text.
     */
    void setBreadcrumb(@Nonnull String breadcrumb);

    /**
     * Adds an icon (or a small widget) after the breadcrumb.
     */
    void addBreadcrumbIcon(@Nonnull IsWidget icon);
}
