/*
 * Builds the entity navigator for one entity. The search parameters are completed with defaults
 * from the entity type's client config and passed to a new view at construction and on each later
 * change. Without incoming parameters it builds a new entity-context search for the entity, using
 * the first hierarchy filter type and the configured navigator sort. Given parameters, it fills a
 * missing filter or sort type the same way and marks them as a navigator search rooted at the
 * entity's type.
 */
package de.braretix.onx.container.presentation.client.ui.navigator;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.searchnew.presentation.client.ClientSearchConfigurationProvider;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacetParameters;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityNavigatorPresenter implements EntityNavigatorView.Presenter {
    private final ClientFactory _clientFactory;

    private final EntityNavigatorView _view;

    private final EntityInfo _entity;

    public EntityNavigatorPresenter(final ClientFactory clientFactory, final EntityInfo entity,
            @Nullable final SearchParameters searchParameters) {
        _clientFactory = clientFactory;
        _entity = entity;

        final ClientEntityConfig config = _clientFactory.entityFactory().entityConfig(_entity.getType());
        // Read here for the view; createParameters reads the config again for its own defaults.
        final ImmutableSet<FilterType> navigatorFilterTypes = config.getHierarchyFilterTypes();

        final SearchParameters parameters = createParameters(searchParameters);

        _view = new EntityNavigatorViewImpl(_clientFactory, parameters, navigatorFilterTypes, entity);
    }

    @Override
    public EntityNavigatorView getView() {
        return _view;
    }

    @Nonnull
    private SearchParameters createParameters(@Nullable final SearchParameters params) {
        final ClientEntityConfig config = _clientFactory.entityFactory().entityConfig(_entity.getType());
        final ImmutableSet<FilterType> navigatorFilterTypes = config.getHierarchyFilterTypes();
        // The default filter is the first hierarchy filter type in the set's iteration order; an
        // empty set gives null.
        final FilterType defaultFilter = Iterables.getFirst(navigatorFilterTypes, null);
        final SortType defaultSortType = config.getNavigatorSortType();

        if (params == null) {
            // Without incoming parameters, a new search in the entity context for this entity gets
            // the default subfilter and the entity history token.
            return new SearchParameters("", defaultFilter, SearchContext.ENTITY, _entity.getId(), null,
                    defaultSortType, null, SearchProviderId.JUCO_ID, StaticSearchFacetParameters.DEFAULT_FACETS, true,
                    _entity.getType())
                    .withDefaultSubfilter(ClientSearchConfigurationProvider.INSTANCE)
                    .withHistoryToken(HistoryToken.ENTITY);
        }

        SearchParameters result = params;
        // Only null filter or sort types are replaced; values already set are kept.
        if (result.getFilterType() == null) {
            result = result.withFilter(defaultFilter);
        }
        if (result.getSortType() == null) {
            result = result.withSortType(defaultSortType);
        }
        // The navigator flag and root entity type are applied last, to passed-in parameters only.
        return result.isNavigatorSearch(true).withNavigatorRootEntityType(_entity.getType());
    }

    @Override
    public void onSearchParametersChanged(final SearchParameters newParameters) {
        // Later changes go through the same defaulting as construction before they reach the view.
        final SearchParameters parameters = createParameters(newParameters);

        _view.onSearchParametersChanged(parameters);
    }
}
