package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.gwt.user.client.ui.HasWidgets;

import de.braretix.onx.searchnew.shared.model.SearchParameters;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Base class for presenter for selection filters.
 *
 */
@ParametersAreNonnullByDefault
public abstract class AbstractSearchSelectionFilterPresenter implements SearchSelectionFilterPresenter {

    /**
     * Replaced on each parameter change; other state is read against the latest value.
     */
    private SearchParameters _searchParameters;

    private final FilterLinkDataProvider _dataProvider;

    private boolean _expanded;

    private boolean _applicable;

    /**
     * Creates a new presenter, which has the given data provider and search parameters.
     *
     * @param dataProvider
     *            the data provider, must not be null.
     * @param searchParameters
     *            the initial search parameters, must not be null.
     */
    protected AbstractSearchSelectionFilterPresenter(final FilterLinkDataProvider dataProvider,
            final SearchParameters searchParameters) {
        super();
        this._dataProvider = dataProvider;
        this._searchParameters = searchParameters;
    }

    @Override
    public final void onSearchParametersChanged(final SearchParameters searchParameters) {
        this._searchParameters = searchParameters;
        // Visibility is updated before the subclass hook, and the hook runs only when applicable.
        final boolean applicable = this._dataProvider.isFilterApplicable(searchParameters);
        this.setApplicable(applicable);
        if (applicable) {
            this.onSearchParametersChanged();
        }
    }

    /**
     * Performs actions on the presentation, which are needed if the search parameters of this
     * presenter changed. This method is not called, if the selection filter is not applicable.
     */
    protected abstract void onSearchParametersChanged();

    @Nonnull
    protected abstract SelectionFilterView getView();

    @Override
    public void addToParent(final HasWidgets.ForIsWidget parent) {
        parent.add(this.getView());
    }

    /**
     * @return the current search parameters.
     */
    @Nonnull
    protected SearchParameters getSearchParameters() {
        return this._searchParameters;
    }

    /**
     * Handles setting and unsetting this filter disabled.
     *
     * @param applicable
     *            whether the filter is shown
     */
    protected final void setApplicable(final boolean applicable) {
        // The view is updated before the flag, so a subclass getView that reads isApplicable still
        // sees the old value.
        this.getView().setVisible(applicable);
        this._applicable = applicable;
    }

    @Override
    public final void onToggleExpansion(final ExpansionState newState, final boolean collapseToRestrictingFilters) {
        // Show more always expands. Show less stays expanded only when collapsing to restricting
        // filters and a restriction is selected.
        this._expanded = newState.accept(new ExpansionState.Visitor<Boolean>() {
            @Override
            public Boolean visitShowMore() {
                return true;
            }

            @Override
            public Boolean visitShowLess() {
                return collapseToRestrictingFilters
                        && AbstractSearchSelectionFilterPresenter.this._dataProvider.isRestrictionSelected(AbstractSearchSelectionFilterPresenter.this._searchParameters);
            }
        });
        this.getView().showByToggler(this._expanded);
    }

    @Override
    public final boolean isApplicable() {
        return this._applicable;
    }

    @Override
    public final boolean isCollapsable(final boolean collapseToRestrictingFilters) {
        // It can be collapsed only while expanded, and not when it should stay open to show a
        // selected restriction.
        return (this._expanded)
                && ((collapseToRestrictingFilters == false) || !this._dataProvider.isRestrictionSelected(this._searchParameters));
    }

    @Override
    public final boolean isExpandable() {
        return !this._expanded;
    }

    /**
     * Interface for providing data for this filters.
     *
     */
    @ParametersAreNonnullByDefault
    protected interface FilterLinkDataProvider {
        /**
         * Determines whether this filter applies on given search parameters.
         *
         * @param searchParameters
         *            The search parameters to check, must not be null
         * @return true iff search facet use by this filter applies, false otherwise.
         */
        boolean isFilterApplicable(SearchParameters searchParameters);

        /**
         * @param searchParameters
         *            the current search parameters, must not be null.
         * @return true if a restrictive facet is included for the given search parameters and false
         *         if the complete search result is showed.
         */
        boolean isRestrictionSelected(SearchParameters searchParameters);
    }

}
