/*
 * Assembles the entity navigator panel from a breadcrumb, an optional search panel and a search
 * result widget, and keeps all three in step with changing search parameters. The constructor
 * decides once, from the entity type's configuration, whether the search toggle, input and filter
 * tabs exist; when they don't, those fields stay null and every later method checks for that.
 * onSearchParametersChanged pushes new parameters to each part and rebuilds the panel only when
 * the context hierarchy differs from the last stored parameters. The filter toggle calls back into
 * showSearchFilter, so the search panel and the filter list open and close together.
 */
package de.braretix.onx.container.presentation.client.ui.navigator;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.searchnew.presentation.client.ClientSearchConfigurationProvider;
import de.braretix.onx.searchnew.presentation.client.ui.SearchFilterTabsPresenter;
import de.braretix.onx.searchnew.presentation.client.ui.SearchFilterTogglePresenter;
import de.braretix.onx.searchnew.presentation.client.ui.SearchInputView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchPanelView;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultWidget;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SearchParameters;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * view that shows the EntityNavigator
 */
@ParametersAreNonnullByDefault
public class EntityNavigatorViewImpl implements EntityNavigatorView {
	private final FlowPanel _view = new FlowPanel();
	private final ClientFactory _clientFactory;
	private final SearchPanelView _searchPanel;
	private final EntityNavigatorBreadcrumbView.Presenter _breadcrumbPresenter;
	private final SearchInputView.Presenter _searchInputPresenter;
	private final SearchFilterTabsPresenter _searchFilterPresenter;
	private final EntityInfo _entity;
	/**
	 * Replaced with a new widget whenever the context hierarchy changes, which is why it is not
	 * final.
	 */
	private SearchResultWidget _searchResultWidget;
	/**
	 * The last parameters applied; the next change is compared against them to decide between a
	 * rebuild and an in-place update.
	 */
	private SearchParameters _searchParameters;
	
	/**
	 * constructor
	 * 
	 * @param clientFactory
	 * @param searchParameters
	 * @param filterTypes
	 * @param entity 
	 */
	public EntityNavigatorViewImpl(final ClientFactory clientFactory, final SearchParameters searchParameters, final ImmutableSet<FilterType> filterTypes, final EntityInfo entity) {
		_clientFactory = clientFactory;
		_entity = entity;
		_searchParameters = searchParameters;
		
		// build view
		_view.addStyleName("entity-navigator");
		
		// search input and filters only if the entity type allows searching in the navigator
		if (_clientFactory.entityFactory().entityConfig(entity.getType()).isNavigatorSearchable()) {
			// search open button
			SearchFilterTogglePresenter searchFilterToggle = new SearchFilterTogglePresenter(_clientFactory, _clientFactory.searchFactory().createSearchFilterToggleAnchorView()) {
				// Lets the base class flip its state first, then reads showFilter() so the panel
				// and filter list follow the new state.
				@Override
				public void toggleFilter() {
					super.toggleFilter();
					EntityNavigatorViewImpl.this.showSearchFilter(showFilter());
				}
			};
			searchFilterToggle.setEnabled(true);

			// view for user search
			_searchInputPresenter = _clientFactory.searchFactory().createSearchInputPresenter(false, "entity_hierarchy_tab");
			_searchInputPresenter.update(searchParameters);
			_searchInputPresenter.setSearchFilterToggle(searchFilterToggle);
			
			// Filter tab links lead to this entity's hierarchy tab, with the chosen filter and the
			// default search context and subfilter applied.
			_searchFilterPresenter = new SearchFilterTabsPresenter(_clientFactory, searchParameters, searchFilterToggle, filterTypes, false) {
				@Override
				protected String getTokenForFilterType(FilterType filterType, SearchParameters searchParameters) {
					return EntityOverviewHandler
							.token(entity.getId(), StaticEntityTab.HIERARCHY, searchParameters.withFilter(filterType)
									.withDefaultSearchContext().withDefaultSubfilter(ClientSearchConfigurationProvider.INSTANCE)); 
				}
			};
			
			_searchPanel = _clientFactory.searchFactory().createSearchPanelView();
			_searchPanel.setSearchInput(_searchInputPresenter.getView());
			_searchPanel.setSearchFilter(_searchFilterPresenter.getView());
		} else {
			// Null marks search as disabled for this entity type; buildView,
			// onSearchParametersChanged and showSearchFilter all test for it.
			_searchPanel = null;
			_searchFilterPresenter = null;
			_searchInputPresenter = null;
		}
		
		// Built after the search branch because it receives the filter presenter, which is null
		// when search is disabled.
		_searchResultWidget = clientFactory.entityFactory().getEntityNavigatorSearchResultWidget(searchParameters, _searchFilterPresenter, entity);
	
		// search filter starts collapsed
		showSearchFilter(false);
		
		_breadcrumbPresenter = new EntityNavigatorBreadcrumbPresenter(clientFactory, searchParameters, entity);
	
		// Must run last, since it reads the breadcrumb, the search panel and the result widget set
		// up above.
		buildView();
	}
	

	
	/**
	 * builds a new view and adds it 
	 */
	private void buildView() {
		// Clearing first makes a rebuild replace the children instead of appending duplicates; the
		// order is breadcrumb, search panel, then results.
		_view.clear();
		_view.add(_breadcrumbPresenter.getView());
		if (_searchPanel != null) {
			_view.add(_searchPanel.asWidget());
		}	
		_view.add(_searchResultWidget);
	}
	
	@Override
	public Widget asWidget() {
		return _view;
	}
	
	@Override
	public void onSearchParametersChanged(SearchParameters searchParameters) {
		if (_searchInputPresenter != null) {
			_searchInputPresenter.update(searchParameters);
		}
		if (_searchFilterPresenter != null) {
			_searchFilterPresenter.onSearchParametersChanged(searchParameters);
		}
		// Only a different context hierarchy needs a new result widget and a rebuilt panel;
		// otherwise the existing widget takes the parameters in place.
		if (!searchParameters.getContextHierarchy().equals(_searchParameters.getContextHierarchy())) {
			_searchResultWidget = _clientFactory.entityFactory().getEntityNavigatorSearchResultWidget(searchParameters, _searchFilterPresenter, _entity);
			buildView();
		} else {
			_searchResultWidget.setSearchParameters(searchParameters);
		}
		_breadcrumbPresenter.onSearchParametersChanged(searchParameters);
		// Stored after the comparison above, so the next call compares against these parameters.
		_searchParameters = searchParameters;
	}
	
	@Override
	public void showSearchFilter(boolean isOpen) {
		if (_searchPanel != null) {
			_searchPanel.showSearchFilter(isOpen);
		}
		if (_searchFilterPresenter != null) {
			_searchFilterPresenter.showFilterList(isOpen);
		}
	}
}
