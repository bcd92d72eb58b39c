/*
 * Builds one list view of search sub-filters and keeps a show-more/show-less expansion state
 * shared by all of them. The constructor adds each sub-filter presenter to the view in a fixed
 * order, then sets the initial state, pushes the current search parameters and shows or hides the
 * list. Parameter changes and search results go to every sub-filter, and after each the toggle
 * link visibility is worked out again. If the current state offers no toggle but the opposite
 * state would, the state is flipped. Toggle clicks from the view flip the state and tell each
 * sub-filter, passing a collapse flag that is fixed at construction.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gwt.user.client.ui.HasWidgets;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.presentation.client.SearchClientFactory;
import de.braretix.onx.searchnew.presentation.client.ui.ExpansionState.Visitor;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.SearchConfigurationProvider;
import de.braretix.onx.searchnew.shared.model.SearchFacet;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.TranslatedProfileAttributeFacet;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SearchFilterListPresenter implements SearchFilterPresenter, SearchFilterListView.Presenter {

  /**
   * Maps each expansion state to its opposite (SHOW_MORE gives SHOW_LESS and back). It serves both
   * the click toggle and the check of whether the other state would show a link.
   */
  private static final Visitor<ExpansionState> TOGGLE_VISITOR = new Visitor<ExpansionState>() {

    @Override
    public ExpansionState visitShowMore() {
      return ExpansionState.SHOW_LESS;
    }

    @Override
    public ExpansionState visitShowLess() {
      return ExpansionState.SHOW_MORE;
    }

  };

  /**
   * Sub-filters in the order they were added to the view; every fan-out loop walks them in this
   * order.
   */
  private final List<SearchSelectionFilterPresenter> _subfilters = Lists.newArrayList();
  
  private final SearchFilterListView _view;
  /**
   * Handed to each sub-filter when it is created during construction, and replaced on every
   * onSearchParametersChanged.
   */
  private SearchParameters _searchParameters;
  /**
   * Null until the constructor's setNewState call; updateToggleLinkVisibility calls accept on it,
   * so it must be set before any parameter or result update.
   */
  private ExpansionState _currentState;

  /**
   * True exactly when the toggle presenter was disabled at construction; later changes to
   * isEnabled do not update it.
   */
  private final boolean _collapseToRestrictingFilters;

  private final SearchFilterTogglePresenter _searchFilterToggle;

  public SearchFilterListPresenter(final SearchParameters searchParameters,
      final ClientFactory clientFactory, ExpansionState initialState, final SearchFilterTogglePresenter searchFilterToggle) {
    super();
    _searchParameters = searchParameters;
    _searchFilterToggle = searchFilterToggle;
    _collapseToRestrictingFilters = !searchFilterToggle.isEnabled();
    // The view gets this presenter, so its link clicks reach onToggleExpansion. It must exist
    // before initSearchFilter, because addSubFilter adds each widget to it.
    _view = clientFactory.searchFactory().getSubfilterListView(this);

    initSearchFilter(clientFactory);

    // Must run before onSearchParametersChanged, which reads _currentState; it also tells every
    // sub-filter that has just been added about the initial state.
    setNewState(initialState);
    onSearchParametersChanged(searchParameters);
    showFilterList(searchFilterToggle.showFilter());
  }

  private void initSearchFilter(final ClientFactory clientFactory) {
    final SearchClientFactory searchClientFactory = clientFactory.searchFactory();
    SearchConfigurationProvider searchConfigurationProvider = searchClientFactory.searchConfigurationProvider();
    
    // The order of these calls is the display order in the view, and the toggle link is appended
    // only by allSubfiltersAdded at the end.
    addSingleSelectionSortTypeFilter(searchClientFactory, new SearchResultSortOrderDataProvider());
    // Called from the constructor, so an overriding method runs before any subclass fields are
    // initialised.
    if (isContextSupported()){
      addSingleSelectionSearchFacetFilter(searchClientFactory, new EntitySearchContextFilterDataProvider(
          clientFactory.entityFactory(), clientFactory.localizedMessages().searchConstants(), clientFactory.getHostPropertiesBean()));
      addSingleSelectionSearchFacetFilter(searchClientFactory,
          new MySearchContextFilterDataProvider(clientFactory.localizedMessages().searchConstants(), clientFactory
              .getHostPropertiesBean().isAlwaysShowSearchContextFilter(), clientFactory.getLoginInfo(), clientFactory
              .clientLogger()));
    }
    
    addSingleSelectionSearchFacetFilter(searchClientFactory, new EntityDurationSubFilterDataProvider());
    addSingleSelectionSearchFacetFilter(searchClientFactory, new ArchiveSubFilterDataProvider());
    addMultipleSelectionFilter(clientFactory, new PersonRoleSubFilterDataProvider(searchConfigurationProvider));
    addSingleSelectionSearchFacetFilter(searchClientFactory, new BlockSubFilterDataProvider());
    
    addEntityDynamicAttributesSubFilter(clientFactory, searchConfigurationProvider);
    addProfileAttributesSubFilter(clientFactory, searchConfigurationProvider);

    addMultipleSelectionFilter(clientFactory, new TagSubFilterDataProvider(searchConfigurationProvider));

    addSingleSelectionSearchFacetFilter(searchClientFactory, new ModificationDateSubFilterDataProvider());

    _view.allSubfiltersAdded();
  }

  /**
   * Adds one multiple-selection filter per faceting-enabled dynamic attribute, for each active
   * entity type in host order. For example, two types with three and one faceted attributes give
   * four filters.
   */
  private void addEntityDynamicAttributesSubFilter(ClientFactory clientFactory,
      SearchConfigurationProvider searchConfigurationProvider) {
    final Iterable<EntityType> entityTypes = HostPropertiesMediator.getHostPropertiesBean().getActiveOrderedEntityTypes();
    for (EntityType entityType : entityTypes) {
      final List<DynamicAttributeConfig> dynamicAttributesConfig = clientFactory.entityFactory().entityConfig(entityType).getDynamicAttributesConfig();
      for (DynamicAttributeConfig dynamicAttributeConfig : Iterables.filter(dynamicAttributesConfig, DynamicAttributeConfig.IS_FACETTING_ENABLED)) {
        addMultipleSelectionFilter(clientFactory, new EntityDynamicAttributeSubFilterDataProvider(entityType, dynamicAttributeConfig, clientFactory.entityFactory(), searchConfigurationProvider));  
      }
    }
  }

  /**
   * Adds one multiple-selection filter per profile attribute facet; an empty list adds none.
   */
  private void addProfileAttributesSubFilter(ClientFactory clientFactory, SearchConfigurationProvider searchConfigurationProvider) {
    final ImmutableList<TranslatedProfileAttributeFacet> profileAttributeFacets = HostPropertiesMediator.getHostPropertiesBean().getProfileAttributeFacets();
    for (TranslatedProfileAttributeFacet tpaf : profileAttributeFacets) {
      addMultipleSelectionFilter(clientFactory, new ProfileAttributeSubFilterDataProvider(tpaf, searchConfigurationProvider));
    }    
  }

  private void addSingleSelectionSortTypeFilter(SearchClientFactory searchClientFactory,
      AbstractSingleSelectionFilterPresenter.SingleSelectionFilterLinkDataProvider<SortType> dataProvider) {
    addSubFilter(new SingleSelectionSortTypeFilterPresenter(searchClientFactory, dataProvider, _searchParameters));
  }

  /**
   * Each creation helper builds its presenter with the current _searchParameters and passes it to
   * addSubFilter.
   */
  void addSingleSelectionSearchFacetFilter(SearchClientFactory searchClientFactory, AbstractSingleSelectionFilterPresenter.SingleSelectionFilterLinkDataProvider<? extends SearchFacet> dataProvider) {
    addSubFilter(new SingleSelectionSearchFacetFilterPresenter<>(searchClientFactory, dataProvider, _searchParameters));
  }

  void addMultipleSelectionFilter(ClientFactory clientFactory, MultipleSelectionFilterPresenter.MultiSelectionFilterLinkDataProvider<?> dataProvider) {
    addSubFilter(new MultipleSelectionFilterPresenter<>(clientFactory.searchFactory(), clientFactory.popupHelper(), clientFactory.clientLogger(), dataProvider, _searchParameters));
  }

  /**
   * The widget goes into the view before the presenter joins the list that the update loops walk.
   */
  private void addSubFilter(SearchSelectionFilterPresenter subfilter) {
    subfilter.addToParent(_view);
    _subfilters.add(subfilter);
  }

  /**
   * Stores the new parameters and forwards them before the toggle check, since the check reads
   * each sub-filter's applicability after the update.
   */
  @Override
  public void onSearchParametersChanged(SearchParameters searchParameters) {
    _searchParameters = searchParameters;
    for (SearchSelectionFilterPresenter filter : _subfilters) {
      filter.onSearchParametersChanged(searchParameters);
    }
    updateToggleLinkVisibility();
  }

  @Override
  public void onSearchResult(SearchResult<FederatedSearchResultEntry> result) {
    for (SearchSelectionFilterPresenter presenter : _subfilters) {
      presenter.onSearchResult(result);
    }
    updateToggleLinkVisibility();
  } 

  /**
   * Example: the state is SHOW_LESS, no applicable filter is expandable, but one is collapsable.
   * The state switches to SHOW_MORE, the sub-filters are told, and the link is shown. If neither
   * state would show a link, it is hidden.
   */
  private void updateToggleLinkVisibility() {
    boolean toggleLinkVisible = isToggleLinkVisible(_currentState);
    ExpansionState otherState = _currentState.accept(TOGGLE_VISITOR);
    if (!toggleLinkVisible && isToggleLinkVisible(otherState)) {
      setNewState(otherState);
      _view.setToggleLinkVisible(true);
    }
    else {
      _view.setToggleLinkVisible(toggleLinkVisible);
    }
  }
  
  /**
   * Always false while the toggle presenter is enabled. Otherwise true if any applicable
   * sub-filter can change: under SHOW_MORE it must be collapsable with the fixed flag, and under
   * SHOW_LESS it must be expandable.
   */
  private boolean isToggleLinkVisible(final ExpansionState state) {
    if (_searchFilterToggle.isEnabled()) {
      return false;
    }
    return FluentIterable.from(_subfilters).anyMatch(new NullIsFalsePredicate<SearchSelectionFilterPresenter>() {
      @Override
      protected boolean applySafe(final SearchSelectionFilterPresenter input) {
        if (!input.isApplicable()) {
          return false;
        }
        return state.accept(new Visitor<Boolean>() {
          @Override
          public Boolean visitShowMore() {
            return input.isCollapsable(_collapseToRestrictingFilters);
          }

          @Override
          public Boolean visitShowLess() {
            return input.isExpandable();
          }
        });
      }
    });
  }

  @Override
  public void addToParent(HasWidgets.ForIsWidget parent) {
    parent.add(_view);
  }

  /**
   * Flips the state and notifies the sub-filters, but does not work out the link visibility again.
   */
  @Override
  public void onToggleExpansion() {
    setNewState(_currentState.accept(TOGGLE_VISITOR));
  }

  /**
   * Updates the link's text and icon before telling each sub-filter, so every caller keeps the
   * view and the sub-filters in the same state.
   */
  private void setNewState(ExpansionState newState) {
    _currentState = newState;
    _view.setToggleLinkState(newState);
    for (SearchSelectionFilterPresenter subfilter : _subfilters) {
      subfilter.onToggleExpansion(newState, _collapseToRestrictingFilters);
    }
  }

  @Nonnull
  public ExpansionState getExpansionState() {
    return _currentState;
  }

  /**
   * Subclasses can return false to leave out both search-context filters.
   */
  protected boolean isContextSupported() {
    // By default the context is supported
    return true;
  }

  /**
   * Shows or hides the whole view widget, including the toggle link.
   */
  public void setFilterSupported(boolean value) {
    _view.asWidget().setVisible(value);
  }

  @Override
  @Nonnull
  public SearchFilterListView getView() {
    return _view;
  }
  
  public void showFilterList(boolean show) {
    _view.showFilterList(show);
  }

}
