/*
 * Supplies the block-status filter: three links (All, then Non-blocked and Blocked), a mapping
 * from the two narrowing facets to block subfilters, and an applicability check. The filter
 * applies only to profile searches, and only when the logged-in user may filter by block status.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.searchnew.shared.model.BlockSubFilter;
import de.braretix.onx.searchnew.shared.model.FilterTypeVisitor;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacet;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SubFilterSelector;

public class BlockSubFilterDataProvider extends AbstractSingleSelectSubFilterDataProvider<StaticSearchFacet> {

	/**
	 * BLOCK_ALL has no entry, so getSubfilterForFacet returns null for it.
	 */
	private static final ImmutableMap<StaticSearchFacet, BlockSubFilter> SUBFILTER_BY_FACET = ImmutableMap.of(
			StaticSearchFacet.BLOCK_NON_BLOCKED, BlockSubFilter.NON_BLOCKED,
			StaticSearchFacet.BLOCK_BLOCKED, BlockSubFilter.BLOCKED);

	@Override
	public void withSelectionLinks(final SubFilter currentlySelected, final AbstractSingleSelectionFilterPresenter.SelectionLinksAvailableCallback<StaticSearchFacet> callback) {
		// List order is display order; only the All link gets the final flag set to true.
		callback.setSelections(
				ImmutableList.of(createSingleSelectionLink(IconType.GLOBE, I18nMediator.BASIC_CONSTANTS.all(), currentlySelected, StaticSearchFacet.BLOCK_ALL, true),
						createSingleSelectionLink(IconType.USER, I18nMediator.SEARCH.blockFilterNonBlocked(), currentlySelected, StaticSearchFacet.BLOCK_NON_BLOCKED, false),
						createSingleSelectionLink(IconType.BAN_CIRCLE, I18nMediator.SEARCH.blockFilterBlocked(), currentlySelected, StaticSearchFacet.BLOCK_BLOCKED, false)));
	}

	@Override
	protected SubFilter getCurrentSelection(final SearchParameters searchParameters) {
		return searchParameters.getBlockedSubfilter();
	}

	@Override
	public boolean isFilterApplicable(final SearchParameters searchParameters) {
		// Only visitDefault and visitProfiles are overridden, so every other filter type yields
		// FALSE; the Boolean is unboxed on return.
		return searchParameters.getFilterTypeOrAll().accept(new FilterTypeVisitor<Boolean>() {
			@Override
			public Boolean visitDefault() {
				return Boolean.FALSE;
			}

			@Override
			public Boolean visitProfiles() {
				// Profile searches show the filter only when the current login holds the
				// block-status search permission.
				return LoginManagerImpl.getInstance().may(StaticAction.SEARCH_FILTER_BY_BLOCK_STATUS);
			}

		});
	}

	@Override
	protected SubFilterSelector getSubFilterSelector() {
		// The selector excludes the blocked subfilter itself.
		return SubFilterSelector.selectAll().skipBlockedSubFilter();
	}

	@Override
	public String getFilterHeader() {
		return I18nMediator.SEARCH.blockFilterHeader();
	}

	@Override
	protected SubFilter getSubfilterForFacet(final StaticSearchFacet searchFacet) {
		return SUBFILTER_BY_FACET.get(searchFacet);
		
	}
}
