/*
 * Feeds a multi-selection filter for one profile attribute chosen at construction. The attribute's
 * name keys everything: it names the search facet, finds the current subfilter in the search
 * parameters, labels new subfilters, and is the one subfilter skipped by the selector that keeps
 * all others. Header and value labels come from the attribute's i18n texts. Search-in-selection
 * support follows the attribute's own flag.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.searchnew.presentation.client.MultiSelectionFilterLink;
import de.braretix.onx.searchnew.shared.model.ProfileAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.ProfileAttributeSubFilter;
import de.braretix.onx.searchnew.shared.model.SearchConfigurationProvider;
import de.braretix.onx.searchnew.shared.model.SearchFacet;
import de.braretix.onx.searchnew.shared.model.SearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SubFilterSelector;
import de.braretix.onx.searchnew.shared.model.TranslatedProfileAttributeFacet;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileAttributeSubFilterDataProvider extends AbstractMultiSelectionDataProvider<String>
{
	/**
	 * Supplies the translated header and value labels and the search-in-selection flag.
	 */
	private final TranslatedProfileAttributeFacet _attribute;

	private final ProfileAttributeSearchFacet _searchFacet;

	public ProfileAttributeSubFilterDataProvider( final TranslatedProfileAttributeFacet attribute, final SearchConfigurationProvider searchConfigurationProvider )
	{
		super( searchConfigurationProvider );
		_attribute = attribute;
		// Built once from the attribute name, so every lookup, new subfilter and skip selector use
		// the same name.
		_searchFacet = new ProfileAttributeSearchFacet( attribute.getName() );
	}

	@Override
	public String getFilterHeader()
	{

		return _attribute.getI18nName();
	}

	@Override
	public MultipleSelectionFilterPresenter.SearchInSelectionsSupport<String> getSearchInSelectionSupport()
	{
		return _attribute.isSearchInSelectionSupported() ? createDefaultSearchInSelectionSupport() : null;
	}

	@Override
	protected SearchFacetCounts.SearchFacetCountsVisitor<ImmutableList<MultiSelectionFilterLink<String>>> getSearchFacetCountsVisitor( final SearchParameters searchParameters )
	{
		// Only the label is overridden; each facet value is shown through the attribute's i18n
		// value lookup.
		return new HighlightingSearchFacetCountVisitor( getCurrentlySelected( searchParameters ) )
		{

			@Override
			protected String getLabel( final String selection )
			{
				return _attribute.getI18nValue( selection );
			}
		};
	}

	@Override
	protected SearchFacet getSearchFacet()
	{
		return _searchFacet;
	}

	@Override
	protected ImmutableSet<String> getCurrentlySelected( final SearchParameters searchParameters )
	{
		final ProfileAttributeSubFilter subfilter = searchParameters.getProfileAttributeSubFilter( _searchFacet.getName() );
		// Returns an empty set when no subfilter for this attribute name exists, so callers never
		// get null.
		return subfilter != null ? subfilter.getFilterValues() : ImmutableSet.<String> of();
	}

	@Override
	protected SubFilter createSubfilter( final ImmutableSet<String> newSelection )
	{
		return new ProfileAttributeSubFilter( _searchFacet.getName(), newSelection );
	}

	@Override
	protected SubFilterSelector getSkipCurrentSubFilterSelector()
	{
		return SubFilterSelector.selectAll().skipProfileAttributeSubFilter( _searchFacet.getName() );
	}

}
