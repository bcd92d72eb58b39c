/*
 * Abstracts the headline tab row, so the presenter fills it with labels and links without
 * depending on a concrete widget. The presenter owns the refresh cycle through update.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.searchnew.shared.model.SearchParameters;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface SearchHeadlineView extends IsWidget {
    /**
     * A null link is allowed by this contract.
     */
    public void addHeadlineLink( @Nonnull final String label, @Nullable final String link );

    public void addHeadlineLabel( @Nonnull final String label );

    void clear();

    interface Presenter {
        void update( @Nonnull final SearchParameters searchParameters );

        void appendView( @Nonnull final HasWidgets parent );

        @Nonnull
        SearchHeadlineView getView();
    }

}
