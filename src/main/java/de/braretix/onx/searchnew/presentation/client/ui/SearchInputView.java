/*
 * Contract for the search input box: text, search context, filter type and subfilters, plus
 * suggestion handling and the save-filter menu. The nested Presenter receives key and completion
 * events and pushes parameter state back into the view.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SubFilter;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Parameters are non-null unless marked otherwise, which is why setText and setFilterType
 * explicitly accept null.
 */
@ParametersAreNonnullByDefault
public interface SearchInputView extends IsWidget {
    /**
     * May return null, so callers must handle a missing text.
     */
    @CheckForNull
    String getText();

    void setText( @Nullable final String text );

    void setSearchContextModel( final SearchContextModel searchContextModel );

    void setFilterType( @Nullable final FilterType filterType );

    void setAdditionalFilter( final Set<SubFilter> subFilters );

    void cancelSuggestionRequest();

    /**
     * Reports whether the current key press picked a suggestion; the presenter only completes a
     * search when this is false.
     */
    boolean checkIfItemWasSelected();

    void setSearchFilterToggle( final SearchFilterTogglePresenter searchFilterToggle );

    void showSaveSearchFilterMenu( boolean show );

    @ParametersAreNonnullByDefault
    interface Presenter {
        void onCompleteSearch();

        void onKeyDown( final KeyDownEvent event );

        void update( final SearchParameters searchParameters );

        void setSearchFilterToggle( final SearchFilterTogglePresenter searchFilterToggle );

        @Nonnull
        SearchInputView getView();
    }
}
