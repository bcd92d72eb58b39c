package de.braretix.onx.wikieditor.presentation.client.ui;

import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface for a view which shows a diff between two versions of a wiki and lists all versions of the wiki
 *
 */
public interface WikiVersionsView extends IsWidget {
    void showLegend(boolean showLegend);

    /**
     * Text comparing the two selected versions.
     */
    void setDiffContent(@Nonnull String diffContent);

    void setVersionsPanel(@Nonnull IsWidget versionsPanel);

    /**
     * Null is allowed here.
     */
    void setHeader(@Nullable String header);

    @Nonnull
    InlineFeedbackWidget getFeedbackWidget();

    @Nonnull
    HasWidgets.ForIsWidget getHeader();


    /**
     * interface of a presenter handling the view to show it, when needed, and do any actions caused by the view.
     */
    interface Presenter {
        /**
         * Called when the compare button was clicked - any errors are displayed directly on the view
         */
        void compare();

        /**
         * Returns the view associated with this presenter.
         * @return the view associated with this presenter.
         */
        @Nonnull
        WikiVersionsView getView();
    }
}
