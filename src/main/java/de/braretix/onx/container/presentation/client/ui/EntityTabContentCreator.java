/*
 * Builds the content widget for each tab of an entity by visiting the tab kind. The child-entity
 * and member tabs share `_searchParameters`: a tab reuses them when their filter type matches its
 * own, and otherwise rebuilds them for the current entity, while the pictures and surveys tabs
 * clear them. Search-backed tabs and the hierarchy tab each install themselves as the current
 * listener, so `onSearchParametersChanged` stores new parameters and forwards them to whichever of
 * those tabs was built last. The documents tab keeps one drive app and hands it back on later
 * visits while its root id still matches the entity.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineHyperlink;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;

import de.braretix.onx.album.presentation.client.ui.AlbumsOverviewWidget;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.container.presentation.client.EntityChangedEvent;
import de.braretix.onx.container.presentation.client.presenter.InformationTabPresenter;
import de.braretix.onx.container.presentation.client.ui.navigator.EntityNavigatorPresenter;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.ChildEntityTab;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityTabVisitor;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.drive.presentation.client.JustDriveFolderApp;
import de.braretix.onx.searchnew.presentation.client.SearchHandler;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultWidget;
import de.braretix.onx.searchnew.shared.model.DateSubFilter;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.survey.presentation.client.ui.presenters.SurveyListPresenter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Creates the content widget for each tab of an entity.
 */
@ParametersAreNonnullByDefault
public class EntityTabContentCreator implements EntityTabVisitor<IsWidget> {
    /**
     * Replaceable through `setEntity`; every visit reads it at call time rather than at
     * construction.
     */
    private EntityDetails _entity;
    private final ClientFactory _clientFactory;
    /**
     * Null until a caller passes parameters or a search tab builds them; the pictures and surveys
     * visits set it back to null.
     */
    private SearchParameters _searchParameters;
    /**
     * Cached across visits so repeated visits to the documents tab return the same widget.
     */
    private JustDriveFolderApp _driveApp;
    /**
     * Replaced only by search-tab and hierarchy visits and never cleared, so after a later
     * pictures or dashboard visit it still points at the last such tab.
     */
    private SearchParameters.SearchParametersChangedListener _currentSearchParametersChangedListener;

    public EntityTabContentCreator(final EntityDetails entity, final ClientFactory clientFactory,
                                   @Nullable final SearchParameters searchParameters) {
        _entity = entity;
        _clientFactory = clientFactory;
        _searchParameters = searchParameters;
    }

    @Override
    public IsWidget visitChildEntities(final EntityType entityType) {
        final ClientEntityConfig entityConfig = _clientFactory.entityFactory()
                                                              .entityConfig(entityType);
        // _searchParameters is set for this filter type here, before getNoResultViewEvents reads it
        // while the arguments of the else branch are evaluated.
        final FilterType filterType = FilterTypes.getByEntityType(entityType);
        // Example: parameters left from the members tab carry the profiles filter, which differs
        // from the entity type's filter, so entity-specific parameters are rebuilt here.
        if (_searchParameters == null || !filterType.equals(_searchParameters.getFilterType())) {
            _searchParameters = SearchHandler.entitySpecificParameters(_entity, filterType);
        }
        // Entity types with duration option OFF get the default no-result view. Any other option
        // gets the past/future events message. `getSearchTabContent` then finds the filter type
        // already matching and keeps these parameters.
        return EntityDurationTimeOption.OFF.equals(entityConfig.getDurationTimeOption())
               ? getSearchTabContent(new ChildEntityTab(entityType),
                                     FilterTypes.getByEntityType(entityType))
               : getSearchTabContent(new ChildEntityTab(entityType),
                                     FilterTypes.getByEntityType(entityType),
                                     getNoResultViewEvents(entityType));
    }

    @Override
    public IsWidget visitPictures() {
        // Clearing forces the next search tab to rebuild entity-specific parameters instead of
        // reusing ones from an earlier tab.
        _searchParameters = null;
        return new AlbumsOverviewWidget(_entity.getId(), false, _clientFactory);
    }

    @Override
    public IsWidget visitSurveys() {
        _searchParameters = null;
        final SurveyListPresenter presenter = new SurveyListPresenter(_entity.getId(),
                                                                      _clientFactory.surveyClientFactory(),
                                                                      _clientFactory.surveyClientFactory()
                                                                                    .i18nConstants());
        return presenter.getView();
    }

    @Override
    public IsWidget visitMember() {
        // Members are searched with the profiles filter regardless of the entity's type.
        return getSearchTabContent(StaticEntityTab.MEMBER, StaticFilterType.PROFILES);
    }

    @Nonnull
    private EntityConstants entityConstants() {
        return I18nMediator.getEntityConstantsByEntityType(_entity.getType());
    }

    @Nonnull
    private IsWidget getSearchTabContent(final EntityTab tab, final FilterType filterType) {
        return getSearchTabContent(tab, filterType, null);
    }

    @Nonnull
    private IsWidget getSearchTabContent(final EntityTab tab, final FilterType filterType,
                                         @Nullable final IsWidget customNoResultView) {
        // The same reuse check as in `visitChildEntities`, so a member visit after a child-entity
        // visit rebuilds the parameters because the filter types differ.
        if (_searchParameters == null || !filterType.equals(_searchParameters.getFilterType())) {
            _searchParameters = SearchHandler.entitySpecificParameters(_entity, filterType);
        }
        final SearchResultWidget searchTabContent = _clientFactory.entityFactory()
                                                                  .getEntitySearchTabWidget(_entity.getId(),
                                                                                            tab,
                                                                                            _searchParameters,
                                                                                            customNoResultView);
        // Captures this widget, so later parameter changes update the visible search results
        // without building a new widget.
        _currentSearchParametersChangedListener = new SearchParameters.SearchParametersChangedListener() {
            @Override
            public void onSearchParametersChanged(final SearchParameters newParameters) {
                searchTabContent.setSearchParameters(newParameters);
            }
        };

        return searchTabContent;
    }

    /**
     * Precondition: _searchParameters is non-null; it is read without a check, which holds only
     * when the caller has set it for the current filter type first.
     */
    @Nonnull
    private IsWidget getNoResultViewEvents(final EntityType entityType) {
        final EntityMessages messages = I18nMediator.getEntityMessagesByEntityType(entityType);
        // Only an exact FUTURE subfilter counts; PAST, any other value, or null takes the else
        // branch.
        boolean isFuture = DateSubFilter.FUTURE.equals(_searchParameters.getDateSubfilter());
        Panel messagePanel = new FlowPanel();
        SearchParameters pastEventsParameters;
        SearchParameters futureEventsParameters;
        if (isFuture) {
            // The link target is a history token for the same search restricted to PAST and sorted
            // newest first.
            pastEventsParameters = _searchParameters.withSubfilters(ImmutableSet.of(DateSubFilter.PAST))
                                                    .withSortType(SortType.TIME_DESCENDING);
            messagePanel.add(new Label(messages.noFutureEvents()));
            messagePanel.add(new InlineHyperlink(messages.showPastEvents(),
                                                 SearchHandler.tokenFor(pastEventsParameters)));

        } else {
            // The mirror case offers FUTURE events sorted oldest first, so the nearest upcoming
            // event is listed first.
            futureEventsParameters = _searchParameters.withSubfilters(ImmutableSet.of(DateSubFilter.FUTURE))
                                                      .withSortType(SortType.TIME_ASCENDING);
            messagePanel.add(new Label(messages.noPastEvents()));
            messagePanel.add(new InlineHyperlink(messages.showFutureEvents(),
                                                 SearchHandler.tokenFor(futureEventsParameters)));
        }
        return messagePanel;
    }

    @Override
    public IsWidget visitDashboard() {
        // The dashboard tab has no content of its own, only an empty panel.
        return new FlowPanel();
    }

    @Override
    public IsWidget visitInformation() {
        return new InformationTabPresenter(_clientFactory, _entity).getView();
    }

    @Override
    public IsWidget visitHierarchy() {
        // Receives the current parameters, which may be null here. The presenter then becomes the
        // listener that receives later changes.
        final EntityNavigatorPresenter navigatorPresenter = new EntityNavigatorPresenter(_clientFactory,
                                                                                         _entity,
                                                                                         _searchParameters);
        _currentSearchParametersChangedListener = navigatorPresenter;
        return navigatorPresenter.getView();
    }

    @Override
    public IsWidget visitDocuments() {
        final EntityId entityId = _entity.getId();
        // reuse the drive app as long as it shows the folder of the current entity
        if (_driveApp == null || !_driveApp.getRootItemId().equals(entityId)) {
            final CoreApp app = _entity.getApp();
            // The drive app builds its own history tokens on top of this documents-tab token.
            final String historyBaseName = EntityOverviewHandler.token(entityId,
                                                                       StaticEntityTab.DOCUMENTS);
            // The callback reads `_entity` when it runs, so after `setEntity` it reports the new
            // entity's id and type.
            _driveApp = new JustDriveFolderApp(app,
                                               entityId,
                                               historyBaseName,
                                               () -> _clientFactory.eventManager().handleEvent(new EntityChangedEvent(_entity.getId(),
                                                                                                                      _entity.getType())));
        }
        return _driveApp;
    }

    /**
     * Separator, print-preview and archived-content tabs have no content here; visiting any of
     * them throws.
     */
    @Override
    public IsWidget visitSeparator() {
        throw new UnsupportedOperationException();
    }
    @Override
    public IsWidget visitPrintPreview() {
        throw new UnsupportedOperationException();
    }
    @Override
    public IsWidget visitArchivedContent() {
        throw new UnsupportedOperationException();
    }

    /**
     * Stores the parameters first so the next tab visit can reuse them. If no search or hierarchy
     * tab has been built yet, the value is only stored.
     */
    public void onSearchParametersChanged(final SearchParameters parameters) {
        _searchParameters = parameters;
        if (_currentSearchParametersChangedListener != null) {
            _currentSearchParametersChangedListener.onSearchParametersChanged(parameters);
        }
    }

    /**
     * Only the entity reference changes. The drive app is rebuilt on the next documents visit
     * because its root id no longer matches.
     */
    public void setEntity(final EntityDetails entity) {
       _entity = entity;
    }
}
