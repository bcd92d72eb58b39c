/*
 * Presenter for the sort-order filter. Sort options have no result counts, so search results are
 * ignored.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import de.braretix.onx.searchnew.presentation.client.SearchClientFactory;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SortType;

import javax.annotation.Nonnull;

public class SingleSelectionSortTypeFilterPresenter extends AbstractSingleSelectionFilterPresenter<SortType>
{

  public SingleSelectionSortTypeFilterPresenter(@Nonnull final SearchClientFactory factory,
      @Nonnull final SingleSelectionFilterLinkDataProvider<SortType> dataProvider, @Nonnull final SearchParameters searchParameters)
  {
    super(factory, dataProvider, searchParameters);
  }

  /**
   * Because nothing is pushed here, each sort entry keeps the count the view gave it when the
   * links were built.
   */
  @Override
  public void onSearchResult(final SearchResult<FederatedSearchResultEntry> result)
  {
    // nothing to do
  }
}
