/*
 * Copies per-selection counts from a search result into the view for filters whose selections are
 * search facets. Each current link's selection is used to fetch its facet counts. A visitor reads
 * a number only from SimpleSearchFacetCounts, and every other case yields no value. The result is
 * passed to the view through Numbers.longValue.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.common.base.Optional;

import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.searchnew.presentation.client.SearchClientFactory;
import de.braretix.onx.searchnew.presentation.client.SingleSelectionFilterLink;
import de.braretix.onx.searchnew.shared.model.DefaultSearchFacetCountsVisitor;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.SearchFacet;
import de.braretix.onx.searchnew.shared.model.SearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SimpleSearchFacetCounts;

import javax.annotation.Nonnull;

public class SingleSelectionSearchFacetFilterPresenter<T extends SearchFacet> extends AbstractSingleSelectionFilterPresenter<T>
{

  public SingleSelectionSearchFacetFilterPresenter(@Nonnull final SearchClientFactory factory,
      @Nonnull final SingleSelectionFilterLinkDataProvider<T> dataProvider, @Nonnull final SearchParameters searchParameters)
  {
    super(factory, dataProvider, searchParameters);
  }

  @Override
  public void onSearchResult(final SearchResult<FederatedSearchResultEntry> result)
  {
    // When the filter does not apply to the current parameters, the view keeps whatever counts it
    // already shows.
    if (!_dataProvider.isFilterApplicable(getSearchParameters()))
    {
      return;
    }

    for (final SingleSelectionFilterLink<T> link : _currentLinks.values())
    {
      SearchFacetCounts facetCount = result.getFacetCount(link.getSelection());
      // Starts absent so that a result with no counts for this facet still sends a value to the
      // view.
      Optional<Long> optional = Optional.absent();
      if (facetCount != null)
      {
        optional = facetCount.accept(new DefaultSearchFacetCountsVisitor<Optional<Long>>()
        {
          @Override
          public Optional<Long> visitDefault()
          {
            // Any counts type other than the simple one gives no number.
            return Optional.absent();
          }

          @Override
          public Optional<Long> visit(final SimpleSearchFacetCounts simpleSearchFacetCounts)
          {
            // The count is looked up by the selection's facet name, and a missing entry becomes
            // absent through fromNullable.
            return Optional.fromNullable(simpleSearchFacetCounts.getFacetCount(link.getSelection().getFacetName()));
          }
        });
      }
      _view.setSelectionCounts(link.getSelection(), Numbers.longValue(optional.orNull()));
    }
  }

}
