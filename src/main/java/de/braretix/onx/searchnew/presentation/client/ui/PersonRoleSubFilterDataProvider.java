/*
 * Feeds a multi-selection filter for the person-role facet. The base class gets the header text,
 * the facet, and a visitor that turns facet counts into filter links. The current selection is
 * read from the search parameters' person-role subfilter, and a new selection is wrapped in a
 * fresh subfilter. A selector that keeps every subfilter except the person-role one is also
 * exposed.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.searchnew.presentation.client.MultiSelectionFilterLink;
import de.braretix.onx.searchnew.shared.model.PersonRoleSubFilter;
import de.braretix.onx.searchnew.shared.model.SearchConfigurationProvider;
import de.braretix.onx.searchnew.shared.model.SearchFacet;
import de.braretix.onx.searchnew.shared.model.SearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacet;
import de.braretix.onx.searchnew.shared.model.SubFilterSelector;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonRoleSubFilterDataProvider extends AbstractMultiSelectionDataProvider<String>
{
	public PersonRoleSubFilterDataProvider( final SearchConfigurationProvider searchConfigurationProvider )
	{
		super( searchConfigurationProvider );
	}

	@Override
	public String getFilterHeader()
	{
		return I18nMediator.SEARCH.personRoleFilterHeader();
	}

	@Override
	protected SearchFacet getSearchFacet()
	{
		return StaticSearchFacet.PERSON_ROLE;
	}

	@Override
	protected SearchFacetCounts.SearchFacetCountsVisitor<ImmutableList<MultiSelectionFilterLink<String>>> getSearchFacetCountsVisitor( final SearchParameters searchParameters )
	{
		// Facet keys are used as selection values unchanged; only the shown label is translated,
		// through the host's person-role translation table.
		return new SimpleSearchFacetCountVisitor<String>( getCurrentlySelected( searchParameters ) )
		{
			@Override
			protected String facetKeytoSelection( final String facetKey )
			{
				return facetKey;
			}

			@Override
			protected String getLabel( final String selection )
			{
				return HostPropertiesMediator.getHostPropertiesBean().getPersonRolesTranslation().getDisplayName( selection );
			}
		};
	}

	@Override
	protected PersonRoleSubFilter createSubfilter( final ImmutableSet<String> newSelectionValues )
	{
		return new PersonRoleSubFilter( newSelectionValues );
	}

	@Override
	protected ImmutableSet<String> getCurrentlySelected( final SearchParameters searchParameters )
	{
		final PersonRoleSubFilter personRoleSubfilter = searchParameters.getPersonRoleSubfilter();
		// No person-role subfilter in the parameters means nothing is selected, so an empty set is
		// returned rather than null.
		return personRoleSubfilter != null ? personRoleSubfilter.getFilterValues() : ImmutableSet.<String> of();
	}

	@Override
	protected SubFilterSelector getSkipCurrentSubFilterSelector()
	{
		return SubFilterSelector.selectAll().skipPersonRoleSubFilter();
	}

	@Override
	public MultipleSelectionFilterPresenter.SearchInSelectionsSupport<String> getSearchInSelectionSupport()
	{
		// Null means this filter offers no search-in-selection support, the same value the
		// profile-attribute provider returns for an unsupported attribute.
		return null;
	}
}
