/*
 * Supplies the single-select period filter for search, offering three links: all, upcoming and
 * past. Each link is bound to a static facet, and the current choice is read from the parameters'
 * date subfilter. The filter applies only when the parameters report an active duration-time
 * filter under the client search configuration.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.searchnew.presentation.client.ClientSearchConfigurationProvider;
import de.braretix.onx.searchnew.shared.model.DateSubFilter;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacet;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SubFilterSelector;

public class EntityDurationSubFilterDataProvider extends AbstractSingleSelectSubFilterDataProvider<StaticSearchFacet> {
    private static final BasicConstants BASIC = I18nMediator.BASIC_CONSTANTS;

    /**
     * DATE_ALL has no entry, so choosing "all" maps to no date subfilter.
     */
    private static final ImmutableMap<StaticSearchFacet, DateSubFilter> SUBFILTER_BY_FACET = ImmutableMap.of(
            StaticSearchFacet.DATE_FUTURE, DateSubFilter.FUTURE,
            StaticSearchFacet.DATE_PAST, DateSubFilter.PAST);

    @Override
    public void withSelectionLinks(final SubFilter currentlySelected,
            final AbstractSingleSelectionFilterPresenter.SelectionLinksAvailableCallback<StaticSearchFacet> callback) {
        // The links are listed as all, upcoming, past, and only the "all" link passes true as its
        // final flag.
        callback.setSelections(ImmutableList.of(
                createSingleSelectionLink(IconType.GLOBE, BASIC.all(), currentlySelected,
                        StaticSearchFacet.DATE_ALL, true),
                createSingleSelectionLink(IconType.FILTER, BASIC.upcoming(), currentlySelected,
                        StaticSearchFacet.DATE_FUTURE, false),
                createSingleSelectionLink(IconType.FILTER, BASIC.past(), currentlySelected,
                        StaticSearchFacet.DATE_PAST, false)));
    }

    @Override
    protected SubFilter getCurrentSelection(final SearchParameters searchParameters) {
        return searchParameters.getDateSubfilter();
    }

    @Override
    public boolean isFilterApplicable(final SearchParameters searchParameters) {
        return searchParameters.hasDurationTimeActivatedFilter(ClientSearchConfigurationProvider.INSTANCE);
    }

    @Override
    public SubFilterSelector getSubFilterSelector() {
        // Carries every subfilter except the date subfilter, which is the one this filter reads in
        // getCurrentSelection and sets itself.
        return SubFilterSelector.selectAll().skipDateSubFilter();
    }

    @Override
    public String getFilterHeader() {
        return SEARCH_CONSTANTS.periodFilterHeader();
    }

    @Override
    protected SubFilter getSubfilterForFacet(final StaticSearchFacet searchFacet) {
        // ImmutableMap.get returns null for a missing key, so DATE_PAST gives PAST, DATE_FUTURE
        // gives FUTURE, and DATE_ALL or any other facet gives null.
        return SUBFILTER_BY_FACET.get(searchFacet);
    }

}
