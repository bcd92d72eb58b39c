/*
 * Shows search results as an infinitely scrolling list. The constructor builds a header presenter
 * and an InfiniteScrollSearchViewImpl, hands both to an InfiniteScrollPagingPresenter, and starts
 * the first search at once. The paging presenter pulls pages through the inner
 * SearchResultPagingWidgetProvider, which calls the search controller and wraps each answer in a
 * SearchResultCallback; only the newest callback may deliver, so pages from a superseded request
 * are dropped. Each successful page is stored as the recent result, published as a
 * SearchProviderResultEvent when external providers are enabled, and pushed to the header count
 * and the optional filter callback. setSearchParameters either restarts the search or, for an
 * unchanged and recent query, only restores the scroll position.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.i18n.SearchProviderConstants;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientUUID;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.presenter.InfiniteScrollPagingPresenter;
import de.braretix.onx.common.presentation.client.ui.InfiniteScrollSearchViewImpl;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidgetProvider;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.presentation.client.SearchContextChangedEvent;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.searchnew.presentation.client.SearchHandler;
import de.braretix.onx.searchnew.presentation.client.SearchProviderResultEvent;
import de.braretix.onx.searchnew.presentation.client.SearchTrackingInfo;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntryVisitor;
import de.braretix.onx.searchnew.shared.model.InvalidSearchFieldException;
import de.braretix.onx.searchnew.shared.model.OpenSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProviderCapabilities;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.SortType;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Dumb Widget for showing a list of Search Results.
 */
@ParametersAreNonnullByDefault
public class SearchResultWidget extends Composite
{

   /**
    * Delay in milliseconds before the paging presenter restores its last scroll position when the
    * same search is shown again.
    */
   private static final int SCROLLTO_LAST_POSITION_TIMEOUT = 100;

   /**
    * Age limit for reusing the previous search: a search started before now minus this value is
    * rerun even if its parameters are unchanged.
    */
   private static final int MAX_TIME_TO_LIVE_MILLIS = 21_600_000; // 6h


   protected final ClientFactory _clientFactory;

   /**
    * Current query; replaced only in setSearchParameters when a new search starts, and read on
    * every page request and every badge creation.
    */
   protected SearchParameters _searchParameters;

   private final SimplePanel _searchPanelViewPanel = new SimplePanel();

   private final FlowPanel _contentPanel = new FlowPanel();

   /**
    * Read once at construction; when false, no SearchProviderResultEvent is fired.
    */
   private final boolean _useSearchProvider = HostPropertiesMediator.getHostPropertiesBean().isUseExternalSearchProvider();

   /**
    * Drives paging by calling the provider's getListAndCount for each page and createItemWidget
    * for each entry.
    */
   private final InfiniteScrollPagingPresenter<FederatedSearchResultEntry> _scrollPresenter;

   /**
    * Collects event handlers so they can be removed together in onUnload.
    */
   private final EventManager.EventManagerHelper _eventManagerHelper;

   /**
    * Both column flags are passed through to the header presenter and to every badge factory.
    */
   private final boolean _hasParentColumn;

   private final boolean _hasContextSwitch;

   private final InfiniteScrollSearchViewImpl _searchResultView;

   private final String _additionalOverlayStyleName;

   /**
    * Created before the view because the view embeds its widget; updated with the parameters on
    * each new search and with the result count on each result.
    */
   private final SearchResultHeaderPresenter _searchResultHeaderPresenter;

   /**
    * Custom empty-result widget; when null, getNoResultWidget builds a message from the search
    * parameters.
    */
   private IsWidget _noDataWidget;

   /**
    * Optional receiver of filter-support flags, results and parameter changes; null turns off all
    * filter notifications.
    */
   private SearchFilterCallback _searchFilterCallback;

   /**
    * Handler that fires a search context change whenever the browser history changes
    */
   private HandlerRegistration _historyChangeHandler = null;

   /**
    * Start time of the latest search in epoch milliseconds, compared in setSearchParameters
    * against the time-to-live.
    */
   private long _lastSearchTime = 0;

   /**
    * Last successful page result, or null before the first one arrives; each later page replaces
    * it, so it holds the newest page rather than the whole list.
    */
   private SearchResult<FederatedSearchResultEntry> _recentSearchResult = null;


   /**
    * Convenience constructor with hasParentColumn true and hasContextSwitch false.
    */
   public SearchResultWidget( @Nonnull final ClientFactory clientFactory,
                              final SearchParameters parameters,
                              @CheckForNull @Nullable final SearchFilterCallback searchFilterCallback,
                              @CheckForNull @Nullable final IsWidget customNoDataView,
                              @CheckForNull @Nullable final String additionalOverlayStyleName )
   {
      this( clientFactory, parameters, searchFilterCallback, customNoDataView, true, false, additionalOverlayStyleName );
   }

   /**
    * Order matters: fields must be set before createSearchResultHeaderPresenter reads them, the
    * header presenter must exist before the view that embeds it, and initUI then starts the first
    * search through the paging presenter.
    */
   public SearchResultWidget( @Nonnull final ClientFactory clientFactory,
                              final SearchParameters parameters,
                              @CheckForNull @Nullable final SearchFilterCallback searchFilterCallback,
                              @CheckForNull @Nullable final IsWidget customNoDataView,
                              final boolean hasParentColumn,
                              final boolean hasContextSwitch,
                              @CheckForNull @Nullable final String additionalOverlayStyleName )
   {
      _clientFactory = clientFactory;
      _additionalOverlayStyleName = additionalOverlayStyleName;
      _eventManagerHelper = new EventManager.EventManagerHelper( clientFactory.eventManager() );
      _searchParameters = parameters;
      _noDataWidget = customNoDataView;
      _hasParentColumn = hasParentColumn;
      _hasContextSwitch = hasContextSwitch;
      _searchFilterCallback = searchFilterCallback;

      _searchResultHeaderPresenter = createSearchResultHeaderPresenter();

      _searchResultView = new InfiniteScrollSearchViewImpl( _searchResultHeaderPresenter.getView() );
      _scrollPresenter = new InfiniteScrollPagingPresenter<>( clientFactory, _searchResultView, new SearchResultPagingWidgetProvider() );
      initUI();
      initWidget( _contentPanel);
   }

   @Override
   protected void onLoad()
   {
      super.onLoad();
      // Registered on load and removed on unload, so the widget reacts to browser history only
      // while attached; each history change becomes a SearchContextChangedEvent.
      _historyChangeHandler = History.addValueChangeHandler( event -> {
         _clientFactory.eventManager().handleEvent( SearchContextChangedEvent.INSTANCE );
      } );
   }


   /**
    * Places the search-panel slot above the result view, then starts the search with the current
    * parameters.
    */
   private void initUI()
   {
      _contentPanel.add( _searchPanelViewPanel );
      _contentPanel.add( _searchResultView );
      _searchResultView.addStyleName( "search-result-container" );
      initSearch();
   }

   /**
    * Adds the widget's own style name right after the content panel becomes its root.
    */
   @Override
   protected void initWidget( final Widget widget )
   {
      super.initWidget( widget );
      addStyleName( "search-result-widget" );
   }

   /**
    * Fills the slot added first in initUI, so the panel appears above the results; any earlier
    * panel view is replaced.
    */
   protected void setSearchPanelView( @Nonnull final SearchPanelView searchPanelView )
   {
      _searchPanelViewPanel.setWidget( searchPanelView );
   }

   /**
    * Builds the header with the column flags and primes it with the initial parameters; it is
    * called from the constructor, so those fields must already be set.
    */
   @Nonnull
   private SearchResultHeaderPresenter createSearchResultHeaderPresenter()
   {
      final SearchResultHeaderPresenter searchResultHeaderPresenter =
         new SearchResultHeaderPresenter( _clientFactory, _hasParentColumn, _hasContextSwitch );
      searchResultHeaderPresenter.update( _searchParameters );

      return searchResultHeaderPresenter;
   }

   /**
    * Replacing the callback re-sends the stored result, so the new callback gets the
    * filter-support flag and the result at once; with no stored result nothing is sent.
    */
   public void setSearchFilterCallback( @CheckForNull @Nullable final SearchFilterCallback searchFilterCallback )
   {
      _searchFilterCallback = searchFilterCallback;
      // rerender the recent result for the new callback
      rerenderRecentSearchResult();
   }

   private void initSearch()
   {
      // reset the force new search flag before starting the search
      _clientFactory.searchFactory().getAndSetForceNewSearch( false );
      // The empty-state widget is built here, so a later setNoDataWidget call takes effect only at
      // the next search.
      _scrollPresenter.start( getNoResultWidget() );
      _lastSearchTime = System.currentTimeMillis();
   }

   /**
    * Connects the paging presenter to the search controller and keeps the tracking ids and the
    * tracking info of the latest page for the badges.
    */
   @ParametersAreNonnullByDefault
   private final class SearchResultPagingWidgetProvider implements PanelPagingWidgetProvider<FederatedSearchResultEntry>
   {
      /**
       * The only callback allowed to deliver; replaced on each page request.
       */
      private SearchResultCallback _currentCallback;

      /**
       * Tracking info from the most recent successful page; used for every badge created
       * afterwards and null until the first page arrives.
       */
      private SearchTrackingInfo _searchTrackingInfo;

      /**
       * Id shared by all pages of one search; a new one is generated for a request at offset 0.
       */
      private String _searchTrackingId;

      /**
       * Id of the search before the current one, passed to SearchTrackingInfo along with the
       * current id.
       */
      private String _previousSearchTrackingId;

      /**
       * Throws a ServiceException instead of returning null when no widget exists for the entry,
       * for example when a badge model's visit on the factory yields null.
       */
      @Override
      public Widget createItemWidget( final FederatedSearchResultEntry data, final int index, final boolean firstItemOfPage,
                                      final boolean lastItemOfPage )
      {
         final Widget badge = getBadge( data, firstItemOfPage, lastItemOfPage, _searchTrackingInfo );
         if ( badge == null )
         {
            throw new ServiceException( "Could not create SearchResultBadge for " + data );
         }
         return badge;
      }

      /**
       * Invalidates the previous callback before creating a new one, so a response that arrives
       * after a newer request has started is ignored.
       */
      private SearchResultCallback newSearchResultCallback( final AsyncCallback<ListAndCount<FederatedSearchResultEntry>> callback )
      {
         if ( _currentCallback != null )
         {
            _currentCallback.invalidate();
         }
         _currentCallback = new SearchResultCallback( callback );
         return _currentCallback;
      }

      /**
       * Requests one page. Offset 0 or a missing id rotates the tracking ids, so requests at
       * offsets 0, 20 and 40 share one id, and the next offset-0 request gets a new id while the
       * old one becomes the previous id.
       */
      @Override
      public void getListAndCount( final int offset, final int limit, final AsyncCallback<ListAndCount<FederatedSearchResultEntry>> callback )
      {
         final SearchResultCallback searchResultCallback = newSearchResultCallback( callback );
         if ( offset == 0 || _searchTrackingId == null )
         {
            _previousSearchTrackingId = _searchTrackingId;
            _searchTrackingId = ClientUUID.generate();
         }
         _clientFactory.searchFactory().controller().search( _searchParameters, offset, limit, _searchTrackingId,
                                                             new AsyncCallback<SearchResult<FederatedSearchResultEntry>>()
                                                             {

                                                                @Override
                                                                public void onFailure( final Throwable caught )
                                                                {
                                                                   searchResultCallback.onFailure( caught );
                                                                }

                                                                @Override
                                                                public void onSuccess( final SearchResult<FederatedSearchResultEntry> result )
                                                                {

                                                                   // Tracking info is set before the callback runs, so
                                                                   // badges built from this page see this page's offset
                                                                   // and ids.
                                                                   _searchTrackingInfo = createSearchTrackingInfo( offset, result );
                                                                   searchResultCallback.onSuccess( result );
                                                                }

                                                             } );
      }

      /**
       * Collects the ids of badge-model entries in the page and skips open-search entries, which
       * map to null. It then pairs these ids with the tracking ids, parameters, offset and total
       * count.
       */
      @Nonnull
      private SearchTrackingInfo createSearchTrackingInfo( final int offset, final SearchResult<FederatedSearchResultEntry> result )
      {
         final List<SearchableId> searchResults =
            result.getResults().stream()
               .map( fsre -> fsre.invite( new FederatedSearchResultEntryVisitor<SearchableId>()
               {

                  @Override
                  public SearchableId visitSearchResultBadgeModel( final SearchResultBadgeModel<?, ?> badge )
                  {
                     return badge.getId();
                  }

                  @Override
                  public SearchableId visitOpenSearchResultEntry( final OpenSearchResultEntry entry )
                  {
                     return null;
                  }

               } ) )
               .filter( Objects::nonNull )
               .collect( Collectors.toList() );
         return new SearchTrackingInfo( _searchTrackingId, _previousSearchTrackingId, _searchParameters, offset, searchResults,
                                        result.getNumberOfResults() );
      }
   }

   /**
    * A custom widget wins. Otherwise text with the default provider gives
    * noResultWithSearchString, text with another provider gives that provider's
    * noResultsForProvider, no text with the default provider gives noResultWithoutSearchString,
    * and no text with another provider gives emptyQueryNotSupported.
    */
   @Nonnull
   private IsWidget getNoResultWidget()
   {
      if ( _noDataWidget != null )
      {
         return _noDataWidget;
      }

      final boolean hasText = _searchParameters.hasText();
      final boolean hasDefaultSearchProvider = _searchParameters.hasDefaultSearchProvider();
      final SearchProviderConstants providerMessages = _clientFactory.searchFactory().getProviderMessages( _searchParameters.getSearchProvider() );
      // Null text becomes empty; the text is HTML-escaped below because the messages are rendered
      // as HTML.
      final String text = hasText ? Strings.nullToEmpty( _searchParameters.getText() ) : "";
      return hasText ? hasDefaultSearchProvider
                        ? createHtmlMessagePanel( I18nMediator.SEARCH_MESSAGES.noResultWithSearchString( SafeHtmlUtils.htmlEscape( text ) ) )
                        : createHtmlMessagePanel( providerMessages.noResultsForProvider( _searchParameters.getSearchProvider(), SafeHtmlUtils.htmlEscape( text ) ) )
                     : hasDefaultSearchProvider
                        ? createHtmlMessagePanel( I18nMediator.SEARCH_MESSAGES.noResultWithoutSearchString() )
                        : createHtmlMessagePanel( providerMessages.emptyQueryNotSupported( _searchParameters.getSearchProvider() ) );
   }

   /**
    * The message is inserted as HTML, so callers must pass escaped content; a second line about
    * filters is added when a filter or sub-filter is active.
    */
   @Nonnull
   private IsWidget createHtmlMessagePanel( final String escapedHtmlMessage )
   {
      final Panel messagePanel = new FlowPanel();
      messagePanel.add( new HTML( escapedHtmlMessage ) );
      if ( _searchParameters.hasFilterOrSubFilter() )
      {
         messagePanel.add( new HTML( I18nMediator.SEARCH_MESSAGES.noResultWithFilterOrSubfilter() ) );
      }
      return messagePanel;
   }

   /**
    * Dispatches on the entry type: open-search entries get an OpenSearchResultEntryWidget with the
    * provider's messages, and badge models are rendered by the given factory, which may yield
    * null.
    */
   @CheckForNull
   protected Widget getBadge( final SearchResultBadgeWidgetFactory badgeFactory, final FederatedSearchResultEntry data, final boolean first,
                              final boolean last )
   {
      return data.invite( new FederatedSearchResultEntryVisitor<Widget>()
      {

         @Override
         public Widget visitOpenSearchResultEntry( final OpenSearchResultEntry entry )
         {
            final SearchProviderConstants providerMessages = _clientFactory.searchFactory().getProviderMessages( _searchParameters.getSearchProvider() );
            return new OpenSearchResultEntryWidget( entry, providerMessages, first, last );
         }

         @Override
         public Widget visitSearchResultBadgeModel( final SearchResultBadgeModel<?, ?> badge )
         {
            return badge.visit( badgeFactory );
         }
      } );

   }

   /**
    * Builds a fresh badge factory for each entry from the current parameters; sorting by
    * expiration date sets the factory's first flag to true.
    */
   @CheckForNull
   protected Widget getBadge( final FederatedSearchResultEntry data, final boolean first, final boolean last, @CheckForNull @Nullable final
   SearchTrackingInfo searchTrackingInfo )
   {
      final SearchResultBadgeWidgetFactory badgeFactory =
         new SearchResultBadgeWidgetFactory( _clientFactory, _searchParameters.getSortType() == SortType.EXPIRATION_DATE, isDisplayEntityMemberInfo(),
                                             _searchParameters.getText(), _hasParentColumn, _hasContextSwitch, searchTrackingInfo,
                                             _additionalOverlayStyleName );
      return getBadge( badgeFactory, data, first, last );
   }

   /**
    * Hook for subclasses; the base widget never asks badges to show entity member info.
    */
   protected boolean isDisplayEntityMemberInfo()
   {
      return false;
   }

   /**
    * Wraps the paging presenter's callback: it drops answers once invalidated, turns an
    * InvalidSearchFieldException into a message, and converts a SearchResult into a ListAndCount.
    */
   private class SearchResultCallback implements AsyncCallback< SearchResult< FederatedSearchResultEntry > >
   {

      private final AsyncCallback< ListAndCount< FederatedSearchResultEntry > > _callback;

      /**
       * Cleared by invalidate when a newer page request replaces this callback, and never set
       * back.
       */
      private boolean _valid = true;


      SearchResultCallback( @Nonnull final AsyncCallback< ListAndCount< FederatedSearchResultEntry >> callback )
      {
         _callback = callback;
      }

      void invalidate()
      {
         _valid = false;
      }

      @Override
      public void onFailure( final Throwable caught )
      {
         if ( !_valid )
         {
            return;
         }

         // An unknown field name is shown as a message on the presenter, and the wrapped callback
         // is not told of the failure; a null field name is shown as empty.
         if ( caught instanceof InvalidSearchFieldException )
         {
            final InvalidSearchFieldException e = (InvalidSearchFieldException) caught;
            _scrollPresenter.showMessage( I18nMediator.SEARCH_MESSAGES.unknownSearchFieldname(
               MoreObjects.firstNonNull( e.getFieldname(), "" ) ) );
         }
         else
         {
            // Any other failure goes to the paging presenter's own failure handling.
            _callback.onFailure( caught );
         }
      }

      @Override
      public void onSuccess( final SearchResult< FederatedSearchResultEntry > result )
      {
         if ( !_valid )
         {
            return;
         }

         LoggingUtil.debug( this, "Retrieving result from search: " + result );

         // publish the result before the list is built
         setRecentSearchResult( result );

         // result is used to build the list
         _callback.onSuccess( createPagerData( result ) );
      }

      /**
       * When more results exist, the count is one higher than the reported number; for example, 20
       * reported with more available becomes 21.
       */
      @Nonnull
      private ListAndCount< FederatedSearchResultEntry > createPagerData( @Nonnull final SearchResult< FederatedSearchResultEntry > result )
      {
         int numberOfResults = result.getNumberOfResults();
         // count one extra entry when more results exist
         if ( result.hasMoreResults() )
         {
            numberOfResults = numberOfResults + 1;
         }
         return new ListAndCount<>( numberOfResults, result.getResults() );
      }
   }

   /**
    * Re-publishes the stored result and refreshes the header and filter; both steps do nothing
    * while no result is stored.
    */
   private void rerenderRecentSearchResult()
   {
      dispatchSearchResultEvent();
      updateWidgetStates();
   }

   private void setRecentSearchResult( final SearchResult< FederatedSearchResultEntry > result )
   {
      _recentSearchResult = result;
      rerenderRecentSearchResult();
   }

   /**
    * Fires only when external search providers are enabled in the host properties and a result
    * exists.
    */
   private void dispatchSearchResultEvent()
   {
      if ( _useSearchProvider && _recentSearchResult != null )
      {
         _clientFactory.eventManager().handleEvent( new SearchProviderResultEvent( _recentSearchResult ) );
      }
   }

   /**
    * Sets the header count, then, if a filter callback exists, tells it whether the provider
    * supports sorting and filters, and hands over the result only when it does.
    */
   private void updateWidgetStates()
   {
      if ( _recentSearchResult != null )
      {
         final SearchProviderCapabilities cap = _recentSearchResult.getSearchProvider().getCapabilities();
         _searchResultHeaderPresenter.setResultCount( _recentSearchResult.getNumberOfResults() );
         if ( _searchFilterCallback == null )
         {
            return;
         }
         final boolean supported = cap.doesSupportSortAndFilters();
         _searchFilterCallback.setFilterSupported( supported );
         if ( supported )
         {
            _searchFilterCallback.onSearchResult( _recentSearchResult );
         }
      }
   }

   /**
    * Sets a optional Widget to be displayed, if no results for a search are found. (default
    * behaviour is to show some messages depending on search parameters)
    */
   public void setNoDataWidget( @CheckForNull @Nullable final IsWidget widget )
   {
      _noDataWidget = widget;
   }


   /**
    * Reuses the shown list when the force flag was not set, the history tokens of the old and new
    * parameters match, and the last search started within the time-to-live; then only the scroll
    * position is restored after a short delay. Otherwise the parameters are stored and the search
    * restarts. The force flag is read and reset on every call, so one request forces only one
    * search.
    */
   public void setSearchParameters( final SearchParameters searchParameters )
   {

      final long now = System.currentTimeMillis();
      // For example, with now at 30,000,000 ms, lastValidTime is 8,400,000, so a search started
      // before that point is rerun.
      final long lastValidTime = now - MAX_TIME_TO_LIVE_MILLIS;
      final boolean forceNewSearch = _clientFactory.searchFactory().getAndSetForceNewSearch( false );

      if ( !forceNewSearch && SearchHandler.tokenFor( searchParameters ).equals( SearchHandler.tokenFor( _searchParameters ) ) &&
           _lastSearchTime >= lastValidTime )
      {
         final Timer t = new Timer()
         {
            @Override
            public void run()
            {
               _scrollPresenter.restoreScrollPosition();
            }
         };
         t.schedule( SCROLLTO_LAST_POSITION_TIMEOUT );
      }
      else
      {
         // Parameters must be stored before onSearchParametersChanged, which passes them to the
         // filter callback and rebuilds the no-result widget from them.
         _searchParameters = searchParameters;
         onSearchParametersChanged();
         _searchResultHeaderPresenter.update( searchParameters );
      }
   }

   /**
    * Notifies the filter callback and restarts the search on the presenter used for infinite
    * scrolling.
    */
   private void onSearchParametersChanged()
   {
      // The filter callback hears about the change before the new search starts.
      if ( _searchFilterCallback != null )
      {
         _searchFilterCallback.onSearchParametersChanged( _searchParameters );
      }
      initSearch();
   }

   @Nonnull
   public SearchParameters getSearchParameters()
   {
      return _searchParameters;
   }

   /**
    * Removes the handlers registered through the helper and the history handler added in onLoad,
    * so a detached widget no longer reacts to events or history changes.
    */
   @Override
   protected void onUnload()
   {
      super.onUnload();
      _eventManagerHelper.onUnloadRemoveHandlersFromManager();
      if ( _historyChangeHandler != null )
      {
         _historyChangeHandler.removeHandler();
      }
   }

}
