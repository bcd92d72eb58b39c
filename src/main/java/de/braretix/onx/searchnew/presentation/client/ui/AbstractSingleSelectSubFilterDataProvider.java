package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.i18n.SearchConstants;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.searchnew.presentation.client.SingleSelectionFilterLink;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SubFilterSelector;

import java.util.Objects;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Abstract base class for data providers for single selection filters based on one facet.
 *
 * @param <T>
 *            the type of the facets.
 */
public abstract class AbstractSingleSelectSubFilterDataProvider<T>
implements AbstractSingleSelectionFilterPresenter.SingleSelectionFilterLinkDataProvider<T> {
    /**
     * Shared i18n constants for subclasses that build link labels.
     */
    protected static final SearchConstants SEARCH_CONSTANTS = I18nMediator.SEARCH;

    /**
     * @return the selector which is applied to the current subfilters before a new selection is
     *         added.
     */
    @Nonnull
    protected abstract SubFilterSelector getSubFilterSelector();

    /**
     * Maps the given searchFacet to the expected subfilter. Returns null if no subfilter is used to
     * represent the facet.
     *
     * @param searchFacet
     *            the facet, must not be null.
     * @return the subfilter which would be used to select searchFacet, may be null.
     */
    @CheckForNull
    protected abstract SubFilter getSubfilterForFacet(@Nonnull T searchFacet);

    /**
     * Gets the subFilter used to currently select T from the given searchParameters. If no subFilter
     * used to filter by a facet managed by this data provider, null is returned.
     *
     * @param searchParameters
     *            the searchParameters, must not be null.
     * @return the subfilter which should be removed or null if no subFilter should be removed;
     */
    @CheckForNull
    protected abstract SubFilter getCurrentSelection(@Nonnull SearchParameters searchParameters);

    @Override
    public final void withSelectionLinks(final SearchParameters searchParameters,
            final AbstractSingleSelectionFilterPresenter.SelectionLinksAvailableCallback<T> callback) {
        // Resolves the current subfilter once, so the abstract overload works only with the
        // subfilter.
        this.withSelectionLinks(this.getCurrentSelection(searchParameters), callback);
    }

    /**
     * Calculates the different {@link SingleSelectionFilterLink SelectionFilterLinks} and invokes
     * the given callback, if ready.
     *
     * @param currentSelection
     *            the subfilter which is currently selected, may be null.
     * @param callback
     *            the callback which should be used to forward the {@link SingleSelectionFilterLink}
     */
    protected abstract void withSelectionLinks(@Nullable SubFilter currentSelection,
            @Nonnull AbstractSingleSelectionFilterPresenter.SelectionLinksAvailableCallback<T> callback);

    /**
     * Factory method for creating a {@link SingleSelectionFilterLink}.
     *
     * @param icon
     *            the icon for the link. Must not be null.
     * @param label
     *            the label for the link. Must not be null.
     * @param currentSubfilter
     *            the current subfilter, may be null.
     * @param searchFacet
     *            the facet represented by the link, must not be null.
     * @param defaultSelection
     *            specifies, whether the created selection should be the default selection
     * @return the created {@link SingleSelectionFilterLink}
     */
    @Nonnull
    protected SingleSelectionFilterLink<T> createSingleSelectionLink(@Nonnull final IconType icon,
            @Nonnull final String label, @Nullable final SubFilter currentSubfilter, @Nonnull final T searchFacet, final boolean defaultSelection) {
        // Selected means the current subfilter equals this facet's subfilter. When both are null,
        // the facet needs no subfilter and none is set, so it also counts as selected.
        return new SingleSelectionFilterLink<T>(icon, label, Objects.equals(currentSubfilter,
                this.getSubfilterForFacet(searchFacet)), searchFacet, defaultSelection);
    }

    @Override
    public SearchParameters withSelection(final SearchParameters searchParameters, final T searchFacet) {
        // A mutable copy of the kept subfilters, so the new one can be added; the hash set drops
        // duplicates.
        final Set<SubFilter> newSubFilter =
                Sets.newHashSet(this.getSubFilterSelector().on(searchParameters.getSubfilter()));
        final SubFilter subfilter = this.getSubfilterForFacet(searchFacet);
        // A facet without a subfilter, such as a default, only removes the previous selection.
        if (subfilter != null) {
            newSubFilter.add(subfilter);
        }
        return searchParameters.withSubfilters(ImmutableSet.copyOf(newSubFilter));
    }

    @Override
    public boolean isRestrictionSelected(final SearchParameters searchParameter) {
        // if no facet active, it is impossible, that there are additional non-default filters
        return this.getCurrentSelection(searchParameter) != null;
    }
}
