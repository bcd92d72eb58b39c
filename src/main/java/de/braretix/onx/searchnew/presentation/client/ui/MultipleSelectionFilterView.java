/*
 * Declares what the multi-select filter view must offer its presenter: building the dropdown piece
 * by piece, showing header, selection and enabled state, and reading and setting the search box.
 * The nested Presenter receives the user's actions. MultipleSelectionFilterPresenter calls
 * clearDropdown before each batch of additions, so links are added to an emptied dropdown.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.common.collect.ImmutableCollection;

import de.braretix.onx.searchnew.presentation.client.MultiSelectionFilterLink;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface MultipleSelectionFilterView<T> extends SelectionFilterView {

    void clearDropdown();

    /**
     * searchResult is true for type-ahead hits and false for the regular facet list.
     */
    void dropdownAddFilterLinks(ImmutableCollection<MultiSelectionFilterLink<T>> filterLinks, boolean searchResult);

    void dropdownAddClearLink();

    void dropdownAddSeparator();

    void dropdownAddNoHits();

    void setFilterHeader(String header);

    void setFilterEnabled(boolean enabled);

    void setNoFilterSelected();

    void setSelectedFilter(ImmutableCollection<MultiSelectionFilterLink<T>> filterLinks);

    void setDropdownOpen(boolean dropdownOpen);

    void setSearchBoxVisible(boolean searchSelectionVisible);

    /**
     * @return the text of the search box
     */
    @Nonnull
    String getSearchText();

    void setSearchText(String text);

    void setClearSearchBoxVisible(boolean clearSearchVisible);

    void setClearFilterLinksVisible(boolean visible);

    void setFocusOnSearchBox();

    void setFocusOnFilterList();

    @ParametersAreNonnullByDefault
    public interface Presenter<S> {
        void onSelected(S selection);

        void onDeselected(S selection);

        void onClearFilterLinks();

        void onFilterHeaderClick();

        void onDropdownCloseClick();

        void onSearchTextChanged();

        void onClearSearchText();
    }
}
