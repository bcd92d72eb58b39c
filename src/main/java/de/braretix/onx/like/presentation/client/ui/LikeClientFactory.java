package de.braretix.onx.like.presentation.client.ui;

import com.google.gwt.cell.client.Cell;

import de.braretix.onx.container.presentation.client.ui.ShowMorePopupView;

import javax.annotation.Nonnull;

/**
 * Factory for the client service and views in the like-module.
 */
public interface LikeClientFactory {

    /**
     * The same instance on every call.
     */
    @Nonnull
    LikeClientService getClientService();

    /**
     * Get popup-view for teasers.
     */
    @Nonnull
    <T> ShowMorePopupView<T> showMorePopupView(@Nonnull final Cell<T> cell, final int itemsPerPage);

}
