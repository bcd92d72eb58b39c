package de.braretix.onx.multiwiki.presentation.client.ui.views;

import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nonnull;

/**
 * View which acts as a container for MultiWikiSectionViews.
 */
public interface MultiWikiView extends IsWidget {

    /**
     * Callbacks from the container view for page-level actions.
     */
    interface Presenter {

        void onUnload();

        void onAddSection();
        
        void onShowFullscreen();

    }

    /**
     * @return a container for the menu bar
     */
    @Nonnull
    AcceptsOneWidget getButtonBarContainer();

    /**
     * @return the container for the table of content
     */
    @Nonnull
    AcceptsOneWidget getTOCContainer();

    /**
     * Holds one widget per section view; unlike the other containers it accepts several widgets.
     */
    @Nonnull
    HasWidgets.ForIsWidget getSectionsContainer();

    @Nonnull
    AcceptsOneWidget getViewAsContainer();

    void setAddSectionVisible(boolean visible);

    void setProgressIndicatorVisibility(final boolean visible);

}
