/*
 * Builds the search result page for a search history token and turns search parameters into
 * navigation tokens. When a token is shown, createWidget parses its parameters using the current
 * entity as context. It fills gaps from the host's default filter, hands the result to a presenter
 * cached per view type, and sets the page title. The handler also remembers the token of the page
 * that led into search, so every result page can link back to it. The static tokenFor and
 * parameters methods let other screens build search parameters and pick the matching entity,
 * profile or search token.
 */
package de.braretix.onx.searchnew.presentation.client;

import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenAndHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.TokenUtil;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.presentation.client.ui.ReactProfileComponent;
import de.braretix.onx.container.presentation.client.ui.WidgetPartOfEntityHistoryItemHandler;
import de.braretix.onx.container.shared.model.EntityDetailsPublicData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultPageView;
import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.searchnew.shared.model.SearchResultViewType;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterListModel;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterModel;
import de.braretix.onx.searchnew.shared.model.SearchTokenUtil;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.SubFilter;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class SearchHandler extends WidgetPartOfEntityHistoryItemHandler //SUPPRESS CHECKSTYLE HiddenField
{
  
  /**
   * One presenter per view type, kept across history changes so that returning to the same view
   * type reuses its widget instead of rebuilding it.
   */
  private final Map<SearchResultViewType, SearchResultPageView.Presenter> _presenters = Maps.newHashMap();
  /**
   * Token of the page the user came from before entering search. It starts empty and stays
   * unchanged while moving between search tokens.
   */
  private String _entryToken = "";
  
  public SearchHandler(final ClientFactory clientFactory)
  {
    super(clientFactory);
  }

  @Nonnull
  private SearchParameters getDefaultParameters()
  {
    // The host properties hold a map of named filters and the key of the default one; if that key
    // has no entry, get returns null and the hard-coded fallback below is used.
    final SearchTextBoxFilterListModel searchTextBoxFilters = HostPropertiesMediator.getHostPropertiesBean().getSearchTextBoxFilters();
    final SearchTextBoxFilterModel defaultFilter = searchTextBoxFilters.getFilters().get(searchTextBoxFilters.getDefaultfilter());
    if (defaultFilter != null)
    {
      return defaultFilter.toSearchParameters(/*contextEntityId*/null);
    }
    // Fallback when no default filter is configured: all content types across the entire platform,
    // with the JUCO provider and the default facets.
    return new SearchParameters(null, StaticFilterType.ALL, SearchContext.ENTIRE_PLATFORM, null, null, null, null, SearchProviderId.JUCO_ID, StaticSearchFacetParameters.DEFAULT_FACETS);

  }

  @Override
  public void createWidget(final ClientFactory clientFactory, final HistoryTokenState state, final HistoryItemHandler.WidgetCreatedCallback callback, final PageTitleCallback titleCallback)
  {
    final TokenUtil.TokenIdAndParams tokenIdAndParams = state.getTokenIdAndParams();
    final List<?> params = tokenIdAndParams.getParams();
    // Parsed before the fallbacks are applied, so the title below reflects only the text actually
    // present in the token.
    final SearchParameters searchParameters = fromParams(params);

    final String previousToken = state.getPreviousHistoryItem();
    // The back-link token changes only when the previous item belongs to a different token id.
    // Going from one search token to another keeps the link to the page that first opened search.
    // A null previous token or an unknown handler also keeps it.
    if (previousToken != null)
    {
      final HistoryTokenAndHandler previousHistoryTokenAndHandler = clientFactory.historyManager().getTokenAndHandlerForHistoryItem(previousToken);
      if (previousHistoryTokenAndHandler != null && !previousHistoryTokenAndHandler.getToken().getTokenId().equals(tokenIdAndParams.getTokenId()))
      {
        this._entryToken = previousToken;
      }
    }
    // Missing values are filled first from the client search configuration and then from the
    // default parameters. The view type is read from parameter index 7 of the token.
    createSearchResultPage(searchParameters.withFallbacks(ClientSearchConfigurationProvider.INSTANCE, getDefaultParameters()), callback, this._entryToken, SearchResultViewType.fromParam(tokenIdAndParams.getString(7)));

    // set title for page
    final String keyword = searchParameters.getText();
    String pageTitle;
    // An empty or missing search text gives the generic title; otherwise the text is inserted into
    // the keyword title.
    if ((keyword == null) || Strings.isNullOrEmpty(keyword))
    {
      pageTitle = I18nMediator.SEARCH_MESSAGES.pageTitleNoKeyword();
    }
    else
    {
      pageTitle = I18nMediator.SEARCH_MESSAGES.pageTitleWithKeyword(keyword);
    }
    titleCallback.setPageTitle(pageTitle);

  }

  private void createSearchResultPage(final SearchParameters searchParameters, final HistoryItemHandler.WidgetCreatedCallback callback, final String entryToken, final SearchResultViewType targetViewType)
  {
    // The presenter is updated before its widget is handed to the callback, so the page shows the
    // new parameters when it is attached.
    final SearchResultPageView.Presenter presenter = refreshOrCreatePresenter(searchParameters, entryToken, targetViewType);
    callback.onWidgetCreated(presenter.getView().asWidget());
  }

  @Nonnull
  private SearchResultPageView.Presenter refreshOrCreatePresenter(final SearchParameters searchParameters, final String entryToken, final SearchResultViewType targetViewType)
  {
    // A cached presenter for this view type is reused if present, otherwise a new one is made. The
    // presenter is then stored again under the same key, so the map never holds more than one
    // presenter per view type.
    SearchResultPageView.Presenter presenter =  Optional.fromNullable(this._presenters.get(targetViewType)).or(createPresenter(targetViewType));
    presenter.setSearchParameters(searchParameters);
    presenter.setBackLinkToken(entryToken);
    this._presenters.put(targetViewType, presenter);
    return presenter;
  }

  @Nonnull
  private SearchResultPageView.Presenter createPresenter(final SearchResultViewType targetViewType)
  {
    // Only EDIT_FILTER gets the filter editing presenter; every other view type, including any
    // added later, gets the regular result page presenter.
    switch(targetViewType)
    {
      case EDIT_FILTER:
        return this._clientFactory.searchFactory().createSearchFilterEditPagePresenter();
      default:
        return this._clientFactory.searchFactory().createSearchResultPagePresenter();
    }
  }

  @SuppressWarnings("unused")
  @Nonnull
  private SearchResultPageView.Presenter refreshOrCreateOldPresenter(final SearchParameters searchParameters, final String entryToken)
  {
    SearchResultPageView.Presenter presenter = this._presenters.get(SearchResultViewType.RESULT_LIST);
    if (presenter == null)
    {
      presenter = this._clientFactory.searchFactory().createOldSearchResultPagePresenter(searchParameters,entryToken);
      this._presenters.put(SearchResultViewType.RESULT_LIST, presenter);
    }
    else
    {
      presenter.setSearchParameters(searchParameters);
      presenter.setBackLinkToken(entryToken);
    }
    return presenter;
  }

  @Override
  public Object[] getDefaultParams()
  {
    // Default token parameters are the default search parameters with the default view type, in
    // the same array layout that tokenFor produces.
    return SearchTokenUtil.toSearchTokenParamArray(SearchTokenUtil.defaultSearchParameters(), SearchResultViewType.getDefault());
  }

  @Override
  public String getParamTypes()
  {
    // Type signature of the eight token parameters. Its length must stay in step with the array
    // built by SearchTokenUtil, since createWidget reads index 7.
    return "SSSLLSSS";
  }

  @Override
  public void getItemIdOfWidget(final List<?> params, final AsyncCallback<GlobalId> callback)
  {
    // Reports the context id of the parsed parameters as the item this widget shows, synchronously
    // through the callback.
    callback.onSuccess(fromParams(params).getContextId());
  }

  @Nonnull
  public static String tokenFor(final SearchParameters input)
  {
    // Convenience overloads that fall back to the global client factory and then to the default
    // view type.
    return tokenFor(input, ClientFactoryImpl.INSTANCE);
  }

  @Nonnull
  public static String tokenFor(final SearchParameters input, final ClientFactory clientFactory)
  {
    return tokenFor(input, SearchResultViewType.getDefault(), clientFactory);
  }

  @Nonnull
  public static String tokenFor(final SearchParameters input, @Nullable final SearchResultViewType targetViewType, final ClientFactory clientFactory)
  {
    final ProfileId profileId = input.getContextProfileId();
    // Entity and profile searches are shown inside those pages instead of on the search page. For
    // an entity, the context entity is used when the hierarchy is empty, otherwise the first
    // hierarchy entry. If both are missing, the code falls through to a plain search token.
    if (HistoryToken.ENTITY.equals(input.getToken()))
    {
      final List<EntityId> contextHierarchy = input.getContextHierarchy();
      final EntityId contextId = input.getContextEntityId();
      if (contextHierarchy.isEmpty() && contextId != null)
      {
        return EntityOverviewHandler.token(contextId, input);
      }
      final EntityId entityId = Iterables.getFirst(contextHierarchy, null);
      if (entityId != null)
      {
        return EntityOverviewHandler.token(entityId, input);
      }
    }
    else if (HistoryToken.PROFILE.equals(input.getToken()) && (profileId != null))
    {
      return ReactProfileComponent.token(profileId.asPersonId(), input);
    }
    // Any other case becomes a search token whose parameters encode the input and the requested
    // view type.
    return clientFactory.historyManager().createHistoryItem(HistoryToken.SEARCH_TEXT, SearchTokenUtil.toSearchTokenParamArray(input, targetViewType));
  }

  @Nonnull
  public static String tokenForMyContents(final FilterType filter)
  {
    // Searches restricted to the user's own content, with the configured default sort and
    // subfilters filled in.
    return tokenFor(parameters(filter, SearchContext.MY_CONTENT).withDefaultSortTypeAndSubfilter(ClientSearchConfigurationProvider.INSTANCE));
  }

  @Nonnull
  public static SearchParameters parameters(@Nullable final String searchTerm)
  {
    // A free-text search defaults to the profiles filter across the entire platform. A null search
    // term is passed through unchanged.
    return parameters(searchTerm, StaticFilterType.PROFILES, SearchContext.ENTIRE_PLATFORM, null, null, null, SearchProviderId.JUCO_ID);
  }

  @Nonnull
  public static SearchParameters parameters(final EntityDetailsPublicData entity)
  {
    // Search inside one entity with no filter type, leaving the filter to later fallbacks.
    return parameters("", null, SearchContext.ENTITY, entity.getId(), null, null, SearchProviderId.JUCO_ID);
  }

  @Nonnull
  public static SearchParameters parameters(@Nullable final FilterType filterType, @Nullable final SearchContext context)
  {
    return parameters("", filterType, context, null, null, null, SearchProviderId.JUCO_ID);
  }

  @Nonnull
  public static SearchParameters parameters(@Nullable final FilterType filterType, @Nullable final SearchContext context, final EntityId entityId)
  {
    return parameters("", filterType, context, entityId, null, null, SearchProviderId.JUCO_ID);
  }

  @Nonnull
  public static <T extends Identifiable<EntityId>> SearchParameters parameters(@Nullable final FilterType filterType, @Nullable final SearchContext context, final T entity)
  {
    return parameters("", filterType, context, entity.getId(), null, null, SearchProviderId.JUCO_ID);
  }

  @Nonnull
  public static SearchParameters entitySpecificParameters(final EntityDetailsPublicData entity, final FilterType filterType)
  {
    // Context is the given entity, the configured default sort and subfilters are applied, and the
    // ENTITY history token is set so tokenFor routes the result to the entity overview page.
    final SearchParameters result = parameters("", filterType, SearchContext.ENTITY, entity.getId(), null, null, SearchProviderId.JUCO_ID)
    .withDefaultSortTypeAndSubfilter(ClientSearchConfigurationProvider.INSTANCE)
    .withHistoryToken(HistoryToken.ENTITY);
    // Only the documents filter has its subfilters pruned; every other filter returns the
    // configured defaults unchanged.
    if (filterType == StaticFilterType.DOCUMENTS)
    {
      // documents on an entity page: drop all archive subfilters
      return result.withSubfilters(ImmutableSet.copyOf(
              FluentIterable.from(result.getSubfilter()).filter(Predicates.not(Predicates.in(EnumSet.allOf(ArchiveSubFilter.class))))));
    }
    return result;
  }

  @Nonnull
  private static SearchParameters fromParams(final List<?> params)
  {
    // The current entity id from EntityMediator is handed to the converter as context, so the same
    // token can resolve differently depending on which entity is open.
    return SearchTokenUtil.convertParamsToSearchParameters(params, EntityMediator.getInstance().getCurrentEntityId());
  }

  @Nonnull
  private static SearchParameters parameters(
          @Nullable final String searchString,
          @Nullable final FilterType filter,
          @Nullable final SearchContext context,
          @Nullable final EntityId entityId,
          @Nullable final SortType sortType,
          @Nullable final Set<SubFilter> subfilter,
          final SearchProviderId provider)
  {
    // Shared factory for the public overloads. The fifth constructor argument is always null here,
    // and every overload passes null sort type and subfilters, leaving both to later defaults.
    return new SearchParameters(searchString, filter, context, entityId, null, sortType, subfilter, provider, StaticSearchFacetParameters.DEFAULT_FACETS);
  }

}
