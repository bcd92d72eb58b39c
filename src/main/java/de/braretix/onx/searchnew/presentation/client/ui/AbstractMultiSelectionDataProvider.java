package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import de.braretix.onx.searchnew.presentation.client.MultiSelectionFilterLink;
import de.braretix.onx.searchnew.shared.model.DefaultSearchFacetCountsVisitor;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.SearchConfigurationProvider;
import de.braretix.onx.searchnew.shared.model.SearchFacet;
import de.braretix.onx.searchnew.shared.model.SearchFacetContainsParameters;
import de.braretix.onx.searchnew.shared.model.SearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SimpleSearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SubFilterSelector;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This class provides a implementation for
 * {@link MultipleSelectionFilterPresenter.MultiSelectionFilterLinkDataProvider} using
 * {@link SimpleSearchFacetCounts}.
 *
 */
@ParametersAreNonnullByDefault
public abstract class AbstractMultiSelectionDataProvider<T>
implements MultipleSelectionFilterPresenter.MultiSelectionFilterLinkDataProvider<T> {
    /**
     * Helper class, which enables using visitor pattern to get filter links.
     *
     */
    @ParametersAreNonnullByDefault
    protected static abstract class SimpleSearchFacetCountVisitor<T>
            extends
            DefaultSearchFacetCountsVisitor<ImmutableList<MultiSelectionFilterLink<T>>> {
        /**
         * Selections that are shown as active; a selection is compared here after the facet key
         * has been mapped.
         */
        private final ImmutableSet<T> _currentlySelected;

        protected SimpleSearchFacetCountVisitor(final ImmutableSet<T> currentlySelected) {
            super();
            this._currentlySelected = currentlySelected;
        }

        @Override
        public ImmutableList<MultiSelectionFilterLink<T>> visit(final SimpleSearchFacetCounts simpleSearchFacetCounts) {
            final ImmutableList.Builder<MultiSelectionFilterLink<T>> filterLinks =
                    ImmutableList.builder();
            // Produces links in the iteration order of the facet count map.
            for (final Map.Entry<String, Long> facet : simpleSearchFacetCounts.getFacetCounts().entrySet()) {
                final T selection = this.facetKeytoSelection(facet.getKey());
                // Keys that cannot be mapped to a selection are dropped and get no link.
                if (selection != null) {
                    // Checked against the mapped selection, not the raw key, so the set must hold
                    // selection values.
                    final boolean active = this._currentlySelected.contains(selection);
                    filterLinks.add(new MultiSelectionFilterLink<T>(selection, this.getLabel(selection),
                            active, facet.getValue()));
                }
            }
            return filterLinks.build();
        }

        /**
         * Facet count types other than simple counts produce no links.
         */
        @Override
        public ImmutableList<MultiSelectionFilterLink<T>> visitDefault() {
            return ImmutableList.of();
        }

        /**
         * Maps the given facet key to a selection, whose label are shown to the user.
         *
         * @param facetKey
         *            the facet key, may be null.
         * @return the given facet key for external representation or null if the filter link can't
         *         be offered.
         */
        @CheckForNull
        protected abstract T facetKeytoSelection(final String facetKey);

        /**
         * Calculates a label for the given selection, which can be shown to the user.
         *
         * @param selection
         *            the non-null selection
         * @return a non-null label.
         */
        @Nonnull
        protected abstract String getLabel(final T selection);
    }

    /**
     * Convenience implementation of a {@link SearchFacetCounts.SearchFacetCountsVisitor} which
     * handles {@link SimpleSearchFacetCounts} and prefers highlighted facet values as labels.
     */
    @ParametersAreNonnullByDefault
    protected static abstract class HighlightingSearchFacetCountVisitor
            extends
            DefaultSearchFacetCountsVisitor<ImmutableList<MultiSelectionFilterLink<String>>> {
        /**
         * Here selections are the raw facet keys, so this set must hold keys.
         */
        private final ImmutableSet<String> _currentlySelected;

        protected HighlightingSearchFacetCountVisitor(final ImmutableSet<String> currentlySelected) {
            super();
            this._currentlySelected = currentlySelected;
        }

        @Override
        public ImmutableList<MultiSelectionFilterLink<String>>
        visit(final SimpleSearchFacetCounts simpleSearchFacetCounts) {
            final ImmutableList.Builder<MultiSelectionFilterLink<String>> filterLinks =
                    ImmutableList.builder();
            for (final Map.Entry<String, Long> facet : simpleSearchFacetCounts.getFacetCounts().entrySet()) {
                // Entries with a null key are skipped.
                if (facet.getKey() != null) {
                    final boolean active = this._currentlySelected.contains(facet.getKey());
                    filterLinks.add(new MultiSelectionFilterLink<String>(facet.getKey(), this.getLabel( facet.getKey(), simpleSearchFacetCounts),
                            active, facet.getValue()));
                }
            }
            return filterLinks.build();
        }

        /**
         * Calculates a label for the given selection, which can be shown to the user.
         *
         * @param selection
         *            the non-null selection
         * @return a non-null label.
         */
        @Nonnull
        protected String getLabel(final String selection, final SimpleSearchFacetCounts simpleSearchFacetCounts) {
            // The highlighted value for the key is used when there is one; otherwise the plain
            // label is used. The plain label is computed even when it is not needed.
            return Optional.fromNullable(
                    simpleSearchFacetCounts.getHighlightedFacetValues().get(selection)).or(
                            this.getLabel(selection));
        }

        /**
         * Calculates a label for the given selection, which can be shown to the user.
         *
         * @param selection
         *            the non-null selection
         * @return a non-null label.
         */
        @Nonnull
        protected abstract String getLabel(final String selection);

        @Override
        public ImmutableList<MultiSelectionFilterLink<String>> visitDefault() {
            return ImmutableList.of();
        }

    }

    private final SearchConfigurationProvider _searchConfigurationProvider;

    public AbstractMultiSelectionDataProvider(final SearchConfigurationProvider searchConfigurationProvider) {
        super();
        this._searchConfigurationProvider = searchConfigurationProvider;
    }

    @Override
    public boolean isFilterApplicable(final SearchParameters searchParameters) {
        // With no specific filter type (ALL), the facet applies only if it allows searches without
        // a type. Otherwise the type-specific predicate decides.
        return (searchParameters.getFilterTypeOrAll().equals(StaticFilterType.ALL)
                && this.getSearchFacet().applyWithoutFilterType(this._searchConfigurationProvider))
                || this.getSearchFacet().applyForFilterType(this._searchConfigurationProvider).apply(
                        searchParameters.getFilterType());
    }

    @Override
    public ImmutableList<MultiSelectionFilterLink<T>> getFilterLinks(
            final SearchParameters searchParameters, final SearchResult<FederatedSearchResultEntry> result) {
        final SearchFacetCounts facetCount = result.getFacetCount(this.getSearchFacet());
        // The result has no counts for this facet, so no links are offered.
        if (facetCount == null) {
            return ImmutableList.of();
        }

        // Unchecked because accept is generic over the visitor's result type.
        @SuppressWarnings("unchecked")
        final ImmutableList<MultiSelectionFilterLink<T>> filterLinks =
                facetCount.accept(this.getSearchFacetCountsVisitor(searchParameters));
        return filterLinks;
    }

    @Override
    public SearchParameters onSelectionChanged(final T selection, final boolean selected,
            final SearchParameters searchParameters) {
        // First drops this facet's existing subfilter, then adds one built from the updated
        // selection. Without the removal, the old and new subfilters for this facet would both
        // apply.
        return searchParameters
                .withSubfilters(this.getSkipCurrentSubFilterSelector().on(searchParameters.getSubfilter()))
                .withAdditionalSubfilter(
                        this.createSubfilter(this.createNewSelection(selection, selected, searchParameters)));
    }

    /**
     * Removes this facet's subfilter and adds nothing back, so the facet stops restricting the
     * search.
     */
    @Override
    public SearchParameters onSelectionsCleared(final SearchParameters searchParameters) {
        return searchParameters.withSubfilters(this.getSkipCurrentSubFilterSelector().on(
                searchParameters.getSubfilter()));
    }

    /**
     * Creates the selection, which is created as subfilter.
     *
     * @param selection
     *            the non-null selection
     * @param selected
     *            true if the given selection should be added, false if it should be removed
     * @param searchParameters
     *            the current search parameters, must not be null.
     * @return the currently selected values of the given searchParameters with the given selection
     *         added or removed
     */
    @Nonnull
    protected ImmutableSet<T> createNewSelection(final T selection, final boolean selected,
            final SearchParameters searchParameters) {
        if (selected) {
            // A set builder, so selecting an already selected value keeps it only once.
            final ImmutableSet.Builder<T> newValuesBuilder = ImmutableSet.builder();
            newValuesBuilder.addAll(this.getCurrentlySelected(searchParameters));
            newValuesBuilder.add(selection);
            return newValuesBuilder.build();
        } else {
            // Removing a value that is not selected leaves the set unchanged. Deselecting the last
            // value gives an empty set, which is still passed to createSubfilter.
            return ImmutableSet.copyOf(Sets.difference(this.getCurrentlySelected(searchParameters),
                    ImmutableSet.of(selection)));
        }
    }

    @Override
    public boolean isRestrictionSelected(final SearchParameters searchParameters) {
        // if no facet active, it is impossible, that there are restricting filters
        return !this.getCurrentlySelected(searchParameters).isEmpty();
    }

    @Override
    public Ordering<? super MultiSelectionFilterLink<T>> getSelectedFilterOrdering(
            final SearchResult<FederatedSearchResultEntry> result) {
        final SearchFacetCounts facetCount = result.getFacetCount(this.getSearchFacet());
        // Null means the caller applies no special ordering.
        if (facetCount == null) {
            return null;
        }

        switch (facetCount.getSortType()) {
        case COUNTS:
            // When facets are sorted by count, selected links are sorted by label instead, with
            // null labels first.
            return Ordering.natural().nullsFirst().onResultOf(MultiSelectionFilterLink.TO_LABEL);
        default:
            return null;
        }
    }

    /**
     * Creates a visitor for getting the filter links.
     *
     * @param searchParameters
     *            the current search parameters, must not be null.
     * @return the visitor, must not be null.
     */
    @Nonnull
    protected abstract SearchFacetCounts.SearchFacetCountsVisitor<ImmutableList<MultiSelectionFilterLink<T>>> getSearchFacetCountsVisitor(
            SearchParameters searchParameters);

    /**
     * Gets the used search facet.
     *
     * @return the search facet.
     */
    @Nonnull
    protected abstract SearchFacet getSearchFacet();

    /**
     * @param searchParameters
     *            the current search parameters, must not be null.
     * @return the currently selected values of the given search parameters, must not be null.
     */
    @Nonnull
    protected abstract ImmutableSet<T> getCurrentlySelected(final SearchParameters searchParameters);

    /**
     * Creates a subfilter from the given selections.
     *
     * @param selections
     *            the selections which should be represented by a subfilter, must not be null.
     * @return the subfilter, must not be null
     */
    @Nonnull
    protected abstract SubFilter createSubfilter(final ImmutableSet<T> selections);

    /**
     * @return the subfilter for skipping the current facet.
     */
    @Nonnull
    protected abstract SubFilterSelector getSkipCurrentSubFilterSelector();

    /**
     * @return a {@link MultipleSelectionFilterPresenter.SearchInSelectionsSupport} which uses the
     *         normal multiple selection filter search.
     */
    @Nonnull
    protected MultipleSelectionFilterPresenter.SearchInSelectionsSupport<T> createDefaultSearchInSelectionSupport() {
        // Search in selections asks for facet values of this facet that contain the search text.
        return new MultipleSelectionFilterPresenter.DefaultSearchInSelectionsSupport<T>() {
            @Override
            public void accept(final MultipleSelectionFilterPresenter.SearchInSelectionsSupport.Visitor<T> visitor) {
                visitor.visit(this);
            }

            @Override
            public SearchParameters getSearchInSelectionParameters(
                    final SearchParameters searchParameters, final String searchText) {
                return searchParameters.withSearchFacetParameters(new SearchFacetContainsParameters(
                        AbstractMultiSelectionDataProvider.this.getSearchFacet(), searchText));
            }
        };
    }
}
