/*
 * A search result list for the entity navigator that builds each result badge with its own
 * factory. Entity badges with children gain an arrow link that opens the hierarchy tab one level
 * deeper. The factory is created per badge from the current search parameters, with the
 * publication-date flag set when sorting by expiration date. The arrow link keeps the navigator's
 * own entity, points the parameters' entity id at the child and extends the context hierarchy with
 * the current context id, if there is one.
 */
package de.braretix.onx.container.presentation.client.ui.navigator;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.searchnew.presentation.client.SearchTrackingInfo;
import de.braretix.onx.searchnew.presentation.client.ui.EntitySearchResultBadgePresenter;
import de.braretix.onx.searchnew.presentation.client.ui.SearchFilterPresenter;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultBadgeWidgetFactory;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultWidget;
import de.braretix.onx.searchnew.shared.model.EntitySearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SortType;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityNavigatorSearchResultWidget extends SearchResultWidget {

    private final EntityInfo _entity;

    public EntityNavigatorSearchResultWidget(final ClientFactory clientFactory, final SearchParameters parameters,
            @Nullable final SearchFilterPresenter searchFilter, final EntityInfo entity) {
        super(clientFactory, parameters, searchFilter, null, false, true, null);

        _entity = entity;
    }

    @Override
    protected Widget getBadge(final FederatedSearchResultEntry data, final boolean first, final boolean last,
            @Nullable final SearchTrackingInfo searchTrackingInfo) {
        // A new factory per badge picks up the sort type, text and tracking info current at that
        // moment; the publication-date flag is true only under expiration-date sort.
        final SearchResultBadgeWidgetFactory factory =
                new EntityNavigatorSearchResultBadgeWidgetFactory(_clientFactory,
                        _searchParameters.getSortType() == SortType.EXPIRATION_DATE, isDisplayEntityMemberInfo(),
                        _searchParameters.getText(), searchTrackingInfo);

        return getBadge(factory, data, first, last);
    }

    @ParametersAreNonnullByDefault
    private class EntityNavigatorSearchResultBadgeWidgetFactory extends SearchResultBadgeWidgetFactory {

        public EntityNavigatorSearchResultBadgeWidgetFactory(final ClientFactory clientFactory,
                final boolean displayPublicationDate, final boolean displayEntityMemberInfo,
                @Nullable final String searchString, @Nullable final SearchTrackingInfo searchTrackingInfo) {
            super(clientFactory, displayPublicationDate, displayEntityMemberInfo, searchString, false, true,
                    searchTrackingInfo, null);
        }

        @Override
        public Widget visitEntity(final EntitySearchResultBadgeModel entity) {
            // Only entity badges are overridden here; they use the navigator badge presenter,
            // which can add the arrow link.
            return new EntityNavigatorSearchResultBadgePresenter(EntityNavigatorSearchResultWidget.this._clientFactory,
                    entity, getSearchTrackingInfo()).getView().asWidget();
        }
    }

    @ParametersAreNonnullByDefault
    private class EntityNavigatorSearchResultBadgePresenter extends EntitySearchResultBadgePresenter {

        public EntityNavigatorSearchResultBadgePresenter(final ClientFactory clientFactory,
                final EntitySearchResultBadgeModel model, @Nullable final SearchTrackingInfo searchTrackingInfo) {
            super(clientFactory, model, false, true, searchTrackingInfo, null);

            // Boolean.TRUE.equals treats a null children flag like false, so such entities get no
            // arrow.
            if (Boolean.TRUE.equals(model.isHasChildren())) {
                final SearchParameters currentSearchParameters =
                        EntityNavigatorSearchResultWidget.this.getSearchParameters();

                // wenn searchContextId nicht gesetzt ist -> root entität
                final EntityId currentContextId = currentSearchParameters.getContextEntityId();

                final ImmutableList<EntityId> newContextHierarchy;
                // Going one level deeper appends the current context id to the hierarchy; for
                // example, hierarchy [A] with context B gives [A, B].
                if (currentContextId != null) {
                    newContextHierarchy = FluentIterable.from(currentSearchParameters.getContextHierarchy())
                            .append(currentContextId)
                            .toList();
                } else {
                    newContextHierarchy = currentSearchParameters.getContextHierarchy();
                }

                final IconAnchor iconAnchor = new IconAnchor();
                iconAnchor.setIcon(IconType.ANGLE_RIGHT);
                iconAnchor.setIconSize(IconSize.TWO_TIMES);

                final EntityMessages entityMessages =
                        I18nMediator.getEntityMessagesByEntityType(EntityNavigatorSearchResultWidget.this._entity.getType());
                iconAnchor.setTitle(entityMessages.showNavigatorContent());
                // The token keeps the navigator's own entity and the hierarchy tab; only the
                // search parameters change, with the child as entity id and the extended
                // hierarchy.
                iconAnchor.setTargetHistoryToken(EntityOverviewHandler.token(
                        EntityNavigatorSearchResultWidget.this._entity.getId(), StaticEntityTab.HIERARCHY,
                        EntityNavigatorSearchResultWidget.this._searchParameters.withEntityId(model.getId())
                                .withContextHierarchy(newContextHierarchy)));

                // The context switch widget is set only inside this branch, for entities whose
                // children flag is true.
                _view.setContextSwitchWidget(iconAnchor);
            }
        }
    }
}
