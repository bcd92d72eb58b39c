/*
 * Provides the tag facet of the multi-selection search filter by filling the hooks of
 * AbstractMultiSelectionDataProvider. The current selection is read from the tag subfilter of the
 * search parameters, facet counts are turned into filter links labelled with the raw tag text and
 * highlighted against that selection, and a changed selection is wrapped in a new TagSubFilter.
 * The skip selector covers every subfilter except the tag one.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.searchnew.presentation.client.MultiSelectionFilterLink;
import de.braretix.onx.searchnew.shared.model.SearchConfigurationProvider;
import de.braretix.onx.searchnew.shared.model.SearchFacet;
import de.braretix.onx.searchnew.shared.model.SearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacet;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SubFilterSelector;
import de.braretix.onx.searchnew.shared.model.TagSubFilter;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TagSubFilterDataProvider extends AbstractMultiSelectionDataProvider<String> {

  public TagSubFilterDataProvider(final SearchConfigurationProvider searchConfigurationProvider) {
    super(searchConfigurationProvider);
  }

  @Override
  public String getFilterHeader() {
    return I18nMediator.SEARCH.searchTags();
  }

  @Override
  protected SearchFacet getSearchFacet() {
    return StaticSearchFacet.TAG;
  }

  @Override
  protected SearchFacetCounts.SearchFacetCountsVisitor<ImmutableList<MultiSelectionFilterLink<String>>> getSearchFacetCountsVisitor(
      final SearchParameters searchParameters) {
    // Seeded with the current selection so already chosen tags are highlighted; each link's label
    // is the tag string unchanged.
    return new HighlightingSearchFacetCountVisitor(getCurrentlySelected(searchParameters)) {
      @Override
      protected String getLabel(final String tag) {
        return tag;
      }
    };
  }

  /**
   * The new set replaces the old selection completely; an empty set gives a TagSubFilter with no
   * values.
   */
  @Override
  protected SubFilter createSubfilter(final ImmutableSet<String> newSelectionValues) {
    return new TagSubFilter(newSelectionValues);
  }

  @Override
  protected ImmutableSet<String> getCurrentlySelected(final SearchParameters searchParameters) {
    // When the parameters carry no tag subfilter, nothing is selected, so an empty set is returned
    // instead of null.
    final TagSubFilter subfilter = searchParameters.getTagSubfilter();
    return subfilter != null
        ? subfilter.getFilterValues()
        : ImmutableSet.<String>of();
  }

  /**
   * A selector covering all subfilters except the tag subfilter.
   */
  @Override
  protected SubFilterSelector getSkipCurrentSubFilterSelector() {
    return SubFilterSelector.selectAll().skipTagSubFilter();
  }

  /**
   * Uses the base class's default search-in-selection support with no tag-specific changes.
   */
  @Override
  public MultipleSelectionFilterPresenter.SearchInSelectionsSupport<String> getSearchInSelectionSupport() {
    return createDefaultSearchInSelectionSupport();
  }

}
