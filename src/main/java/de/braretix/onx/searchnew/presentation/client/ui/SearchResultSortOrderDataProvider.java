/*
 * Supplies the "order by" filter with one selectable link for each sort type the current search
 * parameters support. Two visitors map each sort type to a localized label and an icon.
 * withSelectionLinks walks SortType.values() in declaration order and skips types that the client
 * search configuration does not support. It marks the type equal to the current sort type as
 * selected and hands the finished list to the callback synchronously. Choosing a link produces
 * parameters carrying that sort type. The filter is always applicable and always reports a
 * restriction as selected.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.searchnew.presentation.client.ClientSearchConfigurationProvider;
import de.braretix.onx.searchnew.presentation.client.SingleSelectionFilterLink;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SortType;

/**
 * Provides the sort order selection links
 */
public class SearchResultSortOrderDataProvider
        implements
        AbstractSingleSelectionFilterPresenter.SingleSelectionFilterLinkDataProvider<SortType> {

  /**
   * Maps each sort type to its localized link label; used together with ICON_VISITOR when building
   * each link.
   */
  private static final SortType.Visitor<String> TEXT_VISITOR = new SortType.Visitor<String>() {
    @Override
    public String visitActivity() {
      return I18nMediator.SEARCH.sortTypeActivity();
    }

    @Override
    public String visitAlphabetical() {
      return I18nMediator.SEARCH.sortTypeAlphabetical();
    }

    @Override
    public String visitRelevance() {
      return I18nMediator.SEARCH.sortTypeRelevance();
    }

    @Override
    public String visitTimeAscending() {
      return I18nMediator.SEARCH.sortTypeTimeAscending();
    }

    @Override
    public String visitTimeDescending() {
      return I18nMediator.SEARCH.sortTypeTimeDescending();
    }

    @Override
    public String visitPublicationDate() {
      return I18nMediator.SEARCH.sortPublicationDate();
    }

    @Override
    public String visitExpirationDate() {
      return I18nMediator.SEARCH.sortExpirationDate();
    }
  };

  /**
   * Maps each sort type to its link icon; for example, time ascending gets an up arrow and time
   * descending a down arrow.
   */
  private static final SortType.Visitor<IconType> ICON_VISITOR =
          new SortType.Visitor<IconType>() {
            @Override
            public IconType visitActivity() {
              return IconType.SIGNAL;
            }

            @Override
            public IconType visitAlphabetical() {
              return IconType.FONT;
            }

            @Override
            public IconType visitRelevance() {
              return IconType.DASHBOARD;
            }

            @Override
            public IconType visitTimeAscending() {
              return IconType.ARROW_UP;
            }

            @Override
            public IconType visitTimeDescending() {
              return IconType.ARROW_DOWN;
            }

            @Override
            public IconType visitPublicationDate() {
              return IconType.SHARE;
            }

            @Override
            public IconType visitExpirationDate() {
              return IconType.EYE_CLOSE;
            }
          };

  @Override
  public void withSelectionLinks(final SearchParameters searchParameters,
          final AbstractSingleSelectionFilterPresenter.SelectionLinksAvailableCallback<SortType>
                  callback) {
    // Links are collected in order and delivered to the callback as one immutable list.
    final ImmutableList.Builder<SingleSelectionFilterLink<SortType>> builder
            = ImmutableList.builder();
    for (final SortType sortType : SortType.values()) {
      // Support is checked against the client search configuration for each sort type. Unsupported
      // types produce no link at all, so the list is empty if none are supported.
      if (searchParameters
              .isSortTypeSupported(ClientSearchConfigurationProvider.INSTANCE, sortType)) {
        // The selected flag is true only for the sort type equal to the parameters' current one;
        // if that is null, no link is selected.
        final SingleSelectionFilterLink<SortType> filterLink = new SingleSelectionFilterLink<>(
                sortType.accept(ICON_VISITOR), sortType.accept(TEXT_VISITOR),
                sortType.equals(searchParameters.getSortType()), sortType, false);
        builder.add(filterLink);
      }
    }
    // The callback runs before this method returns; nothing is loaded asynchronously.
    callback.setSelections(builder.build());
  }

  @Override
  public boolean isFilterApplicable(final SearchParameters searchParameters) {
    // Sort order is offered for every search, whatever its parameters.
    return true;
  }

  @Override
  public String getFilterHeader() {
    return I18nMediator.SEARCH.orderBy();
  }

  @Override
  public SearchParameters withSelection(final SearchParameters searchParameters,
          final SortType sortType) {
    // The chosen sort type is applied through withSortType on the passed parameters, and whatever
    // that returns is handed back.
    return searchParameters.withSortType(sortType);
  }

  @Override
  public boolean isRestrictionSelected(final SearchParameters searchParameters) {
    // A sort type always counts as chosen, whatever the parameters hold.
    return true;
  }
}
