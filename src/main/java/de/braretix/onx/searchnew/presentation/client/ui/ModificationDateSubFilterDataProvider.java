/*
 * Supplies the single-select modification-date filter of the search. It offers six choices from
 * "all" to "last year" and translates the chosen static facet into the sub-filter kept in the
 * search parameters. withSelectionLinks builds the list of choices against the current selection,
 * and getCurrentSelection reads that selection back from SearchParameters. getSubfilterForFacet
 * maps a picked facet to its ModificationDateSubFilter through a fixed table. The filter is
 * offered for every search, and its selector leaves out its own sub-filter.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import static de.braretix.onx.searchnew.shared.model.ModificationDateSubFilter.LAST_24HOURS;
import static de.braretix.onx.searchnew.shared.model.ModificationDateSubFilter.LAST_HOUR;
import static de.braretix.onx.searchnew.shared.model.ModificationDateSubFilter.LAST_MONTH;
import static de.braretix.onx.searchnew.shared.model.ModificationDateSubFilter.LAST_WEEK;
import static de.braretix.onx.searchnew.shared.model.ModificationDateSubFilter.LAST_YEAR;
import static de.braretix.onx.searchnew.shared.model.StaticSearchFacet.MODIFY_DATE_ALL;
import static de.braretix.onx.searchnew.shared.model.StaticSearchFacet.MODIFY_DATE_LAST_24HOURS;
import static de.braretix.onx.searchnew.shared.model.StaticSearchFacet.MODIFY_DATE_LAST_HOUR;
import static de.braretix.onx.searchnew.shared.model.StaticSearchFacet.MODIFY_DATE_LAST_MONTH;
import static de.braretix.onx.searchnew.shared.model.StaticSearchFacet.MODIFY_DATE_LAST_WEEK;
import static de.braretix.onx.searchnew.shared.model.StaticSearchFacet.MODIFY_DATE_LAST_YEAR;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.searchnew.shared.model.ModificationDateSubFilter;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacet;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SubFilterSelector;

public class ModificationDateSubFilterDataProvider extends
        AbstractSingleSelectSubFilterDataProvider<StaticSearchFacet> {

    /**
     * Maps each of the five time-window facets to its sub-filter. MODIFY_DATE_ALL has no entry, so
     * looking it up gives null.
     */
    private static final ImmutableMap<StaticSearchFacet, ModificationDateSubFilter> SUBFILTER_BY_FACET =
    ImmutableMap.of(MODIFY_DATE_LAST_HOUR,
            LAST_HOUR,
            MODIFY_DATE_LAST_24HOURS,
            LAST_24HOURS,
            MODIFY_DATE_LAST_WEEK,
            LAST_WEEK,
            MODIFY_DATE_LAST_MONTH,
            LAST_MONTH,
            MODIFY_DATE_LAST_YEAR,
            LAST_YEAR);

    @Override
    public void withSelectionLinks(final SubFilter currentlySelected,
            final AbstractSingleSelectionFilterPresenter.SelectionLinksAvailableCallback<StaticSearchFacet> callback) {

        // Builds the six links in display order, and each link is checked against
        // currentlySelected. Only the "all" entry gets the globe icon and true as its last
        // argument; the five time windows get the filter icon and false.
        callback.setSelections(ImmutableList.of(
                createSingleSelectionLink(IconType.GLOBE, I18nMediator.BASIC_CONSTANTS.all(), currentlySelected, MODIFY_DATE_ALL, true),
                createSingleSelectionLink(IconType.FILTER, SEARCH_CONSTANTS.documentModifyDateFilterLastHour(), currentlySelected, MODIFY_DATE_LAST_HOUR, false),
                createSingleSelectionLink(IconType.FILTER, SEARCH_CONSTANTS.documentModifyDateFilterLast24Hours(), currentlySelected, MODIFY_DATE_LAST_24HOURS, false),
                createSingleSelectionLink(IconType.FILTER, SEARCH_CONSTANTS.documentModifyDateFilterLastWeek(), currentlySelected, MODIFY_DATE_LAST_WEEK, false),
                createSingleSelectionLink(IconType.FILTER, SEARCH_CONSTANTS.documentModifyDateFilterLastMonth(), currentlySelected, MODIFY_DATE_LAST_MONTH, false),
                createSingleSelectionLink(IconType.FILTER, SEARCH_CONSTANTS.documentModifyDateFilterLastYear(), currentlySelected, MODIFY_DATE_LAST_YEAR, false)));
    }

    @Override
    protected SubFilter getCurrentSelection(final SearchParameters searchParameters) {
        // Reads the selection from the parameters' dedicated modification-date field, which is
        // then compared with each link's facet.
        return searchParameters.getModificationDateSubfilter();
    }

    @Override
    public boolean isFilterApplicable(final SearchParameters searchParameters) {
        // Applies to every search, whatever its parameters hold.
        return true;
    }

    @Override
    public SubFilterSelector getSubFilterSelector() {
        // Starts from all sub-filters and drops only the modification-date one, so this filter's
        // own choice is left out of the selector.
        return SubFilterSelector.selectAll().skipModificationDateSubFilter();
    }

    @Override
    public String getFilterHeader() {
        return SEARCH_CONSTANTS.documentModifyDateFilterHeader();
    }

    @Override
    protected SubFilter getSubfilterForFacet(final StaticSearchFacet searchFacet) {
        // Returns null for any facet outside the table, MODIFY_DATE_ALL included; for example,
        // MODIFY_DATE_LAST_WEEK gives LAST_WEEK.
        return SUBFILTER_BY_FACET.get(searchFacet);
    }
}
