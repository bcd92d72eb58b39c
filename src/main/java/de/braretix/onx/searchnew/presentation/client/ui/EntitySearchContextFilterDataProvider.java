/*
 * Provides the single-selection "search in" filter, which scopes a search to the entire platform,
 * to the context entity with its sub-items, or to that entity alone. Links are built
 * asynchronously: the context entity's info is fetched, the entire-platform link is added first,
 * and the two entity-scoped links are added only when info comes back. The finished list is then
 * handed to the callback. isFilterApplicable and isRestrictionSelected decide visibility from host
 * properties and the current parameters, and withSelection changes only the search context.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.common.shared.i18n.SearchConstants;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.HostPropertiesBean;
import de.braretix.onx.container.presentation.client.EntityClientFactory;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.searchnew.presentation.client.SingleSelectionFilterLink;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchContextFacet;
import de.braretix.onx.searchnew.shared.model.SearchParameters;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntitySearchContextFilterDataProvider
        implements AbstractSingleSelectionFilterPresenter.SingleSelectionFilterLinkDataProvider<SearchContextFacet> {

    private final EntityClientFactory _entityClientFactory;
    private final SearchConstants _searchConstants;
    private final HostPropertiesBean _hostPropertiesBean;

    public EntitySearchContextFilterDataProvider(final EntityClientFactory entityClientFactory,
            final SearchConstants searchConstants, final HostPropertiesBean hostPropertiesBean) {
        _entityClientFactory = entityClientFactory;
        _searchConstants = searchConstants;
        _hostPropertiesBean = hostPropertiesBean;
    }

    @Override
    public void withSelectionLinks(final SearchParameters parameters,
            final AbstractSingleSelectionFilterPresenter.SelectionLinksAvailableCallback<SearchContextFacet> callback) {
        final SearchContext selectedContext = parameters.getSearchContext();
        final EntityId selectedEntityId = parameters.getContextEntityId();
        // Without a context entity the method returns without calling the callback, so no links
        // are delivered at all.
        if (selectedEntityId == null) {
            return;
        }

        _entityClientFactory.controller().getInfoById(selectedEntityId, new AsyncCallback<EntityInfo>() {

            @Override
            public void onSuccess(final EntityInfo result) {
                final ImmutableList.Builder<SingleSelectionFilterLink<SearchContextFacet>> builder = ImmutableList
                    .builder();
                // The entire-platform link is marked as the default selection and is offered even
                // when the entity lookup returns null.
                addFilterLink(builder, IconType.GLOBE, _searchConstants.entirePlatform(),
                        SearchContext.ENTIRE_PLATFORM, selectedEntityId, selectedContext, true);

                // A null result leaves only the entire-platform link in the list.
                if (result != null) {
                    EntityConstants entityConstants = _entityClientFactory
                        .entityConstants(result.getType());
                    // Both entity-scoped links share the icon configured for the entity's type.
                    final IconType icon = _entityClientFactory.entityConfig(result.getType())
                        .getIcon();
                    addFilterLink(builder, icon, entityConstants.thisEntityAndSubItems(),
                            SearchContext.ENTITY_AND_SUBENTITIES, selectedEntityId, selectedContext,
                            false);
                    addFilterLink(builder, icon, entityConstants.thisEntity(),
                            SearchContext.ENTITY, selectedEntityId, selectedContext, false);
                }
                callback.setSelections(builder.build());
            }

            @Override
            public void onFailure(final Throwable caught) {
                // On failure an empty list is delivered, so even the entire-platform link is
                // missing.
                callback.setSelections(ImmutableList.<SingleSelectionFilterLink<SearchContextFacet>> of());
            }
        });

    }

    private void addFilterLink(
            final ImmutableList.Builder<SingleSelectionFilterLink<SearchContextFacet>> linkList,
            final IconType icon, final String label, final SearchContext linkSearchContext,
            final EntityId entityId, @Nullable final SearchContext selectedContext,
            final boolean defaultSelection) {
        // If no facet can be built for this context and entity, the link is skipped silently.
        Optional<SearchContextFacet> searchContextFacet = SearchContextFacet.forContext(
                linkSearchContext, entityId, null);
        if (searchContextFacet.isPresent()) {
            // A link is active only when the selected context is this link's context; with a null
            // selected context no link is active.
            linkList.add(new SingleSelectionFilterLink<>(icon, label, (selectedContext == linkSearchContext),
                    searchContextFacet.get(), defaultSelection));
        }
    }

    @Override
    public boolean isFilterApplicable(final SearchParameters searchParameters) {
        SearchContext selectedContext = searchParameters.getSearchContext();
        final EntityId selectedEntityId = searchParameters.getContextEntityId();
        // All four conditions are required: a context entity, a selected context, a context that
        // is not my-content, and the host property enabling the search context.
        return selectedEntityId != null && selectedContext != null
                && !selectedContext.isMyContentContext()
                && _hostPropertiesBean.isSearchContextShown();

    }

    @Override
    public String getFilterHeader() {
        return _searchConstants.searchIn();
    }

    @Override
    public SearchParameters withSelection(final SearchParameters searchParameters,
            final SearchContextFacet searchFacet) {
        return searchParameters.withSearchContext(searchFacet.getSearchContext());
    }

    @Override
    public boolean isRestrictionSelected(final SearchParameters searchParameters) {
        // Counts as restricted when the host always shows this filter, or when the effective
        // context is anything other than the entire platform.
        return _hostPropertiesBean.isAlwaysShowSearchContextFilter()
                || searchParameters.getSearchContextOrEntirePlatform() != SearchContext.ENTIRE_PLATFORM;
    }
}
