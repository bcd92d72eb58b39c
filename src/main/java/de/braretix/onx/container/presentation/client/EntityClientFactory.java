/*
 * Declares the client-side factory that entity pages use to obtain remote service proxies,
 * per-type configuration and texts, views for creating, editing and browsing entities, and the
 * entity app page. Apart from the two current-id getters and the three void methods, every method
 * is declared to return non-null. Message lookup and the app page come in both a direct and a
 * callback form; the callback forms return nothing and deliver their result through an
 * AsyncCallback. Parameters are non-null unless marked @Nullable.
 */
package de.braretix.onx.container.presentation.client;

import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.presenter.EntityOptionsPresenter;
import de.braretix.onx.common.presentation.client.ui.EntityOptionsView;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidgetProvider;
import de.braretix.onx.common.presentation.client.ui.form.DynamicAttributeInputView;
import de.braretix.onx.common.presentation.client.ui.teasers.EntitySlideshowTeaserView;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.DynamicEntityAttributesMessages;
import de.braretix.onx.common.shared.model.attributes.SelectOptionMessage;
import de.braretix.onx.container.presentation.client.presenter.ParentEntityListSuggestionPresenter;
import de.braretix.onx.container.presentation.client.ui.EntityCreateBaseDataView;
import de.braretix.onx.container.presentation.client.ui.EntityCreatePopupHandler;
import de.braretix.onx.container.presentation.client.ui.EntityEditBaseDataView;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.presentation.client.ui.JustEntityAppPage;
import de.braretix.onx.container.presentation.client.ui.ParentEntityListSuggestionView;
import de.braretix.onx.container.presentation.client.ui.model.SelectedTab;
import de.braretix.onx.container.presentation.client.ui.navigator.EntityNavigatorBreadcrumbView;
import de.braretix.onx.container.presentation.shared.EntityConfigControllerAsync;
import de.braretix.onx.container.presentation.shared.EntityControllerAsync;
import de.braretix.onx.container.presentation.shared.EntityEditRemoteServiceAsync;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDetailsPublicData;
import de.braretix.onx.container.shared.model.EntityDynamicAttributeClientModel;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.presentation.client.ui.SearchFilterPresenter;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultWidget;
import de.braretix.onx.searchnew.shared.model.SearchParameters;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityClientFactory {

    /**
     * Async proxy for the entity configuration controller, declared non-null so callers need no
     * null check.
     */
    @Nonnull
    EntityConfigControllerAsync entityConfigController();

    /**
     * Calls the callback with the {@link DynamicEntityAttributesMessages} of an entity type.
     *
     * @param entityType the type of entity to get the messages for
     * @param id the id of the dynamic attribute
     * @param callback the callback
     */
    void withDynamicAttributeMessages(EntityType entityType,
        DynamicAttributeId id,
        AsyncCallback<DynamicEntityAttributesMessages> callback);

    /**
     * Direct counterpart of withDynamicAttributeMessages: the messages are returned instead of
     * passed to a callback, and are declared non-null.
     */
    @Nonnull
    DynamicEntityAttributesMessages getDynamicAttributeMessages(EntityType type, DynamicAttributeId id);

    @CheckForNull
    EntityId getCurrentLayoutEntityId();

    /**
     * May also return null, independently of getCurrentLayoutEntityId; callers must check it
     * separately.
     */
    @CheckForNull
    EntityId getCurrentEntityId();

    /**
     * Builds the {@link DynamicAttributeInputView} for a dynamic attribute of an entity.
     *
     * @param config the entity type and the specific dynamic attribute
     * @param presenter the presenter that has access to all properties of a dynamic attribute
     * @param originType the origin type
     * @param originId id the origin
     */
    @Nonnull
    DynamicAttributeInputView<String> getInputView(DynamicAttributeConfig config,
        DynamicAttributeInputView.Presenter<String> presenter,
        EntityType originType,
        @Nullable String originId);

    /**
     * @param type the entity type the translations belong to
     * @param id the id of the property
     * @param originalValues the values to translate
     * @return the translations mapped by their keys
     */
    @Nonnull
    Map<String, SelectOptionMessage> getSelectableValueTranslations(EntityType type,
        DynamicAttributeId id,
        ImmutableList<String> originalValues);

    /**
     * Constants, messages and configuration are each looked up per entity type, so different types
     * can carry different texts and settings.
     */
    @Nonnull
    EntityConstants entityConstants(EntityType entityType);

    @Nonnull
    EntityMessages entityMessages(EntityType entityType);

    @Nonnull
    ClientEntityConfig entityConfig(EntityType entityType);

    /**
     * Returns the display text for one dynamic attribute node of the given type; declared
     * non-null.
     */
    @Nonnull
    String getDynamicAttributeTranslation(EntityType entityType, EntityDynamicAttributeClientModel node);


    /**
     * The final modifier on this interface parameter has no effect on implementations.
     */
    @Nonnull
    EntitySlideshowTeaserView getEntitySlideshowTeaserView(final EntitySlideshowTeaserView.Presenter presenter);

    /**
     * Unlike the edit view below, the create view also receives an EntityCreatePopupHandler along
     * with the entity type.
     */
    @Nonnull
    EntityCreateBaseDataView getEntityCreateBaseDataView(EntityType entityType, EntityCreatePopupHandler entityCreatePopupHandler);

    @Nonnull
    EntityEditBaseDataView getEntityEditBaseDataView(EntityType entityType);

    /**
     * This accessor, mediator and entityEditRemoteService are all declared non-null.
     */
    @Nonnull
    EntityControllerAsync controller();

    @Nonnull
    EntityMediator mediator();

    /**
     * The suggestion view receives the page size together with its presenter and the provider that
     * builds one widget per EntityInfo.
     */
    @Nonnull
    ParentEntityListSuggestionView createParentEntityListSuggestionView(int pageSize, ParentEntityListSuggestionPresenter presenter, PanelPagingWidgetProvider<EntityInfo> widgetProvider);

    /**
     * Builds a widget for one selected parent entity from its EntityInfo and a
     * ParentSelectedCallback.
     */
    @Nonnull
    IsWidget createEntitySelectedParentTeaserWidget(EntityInfo entityInfo, ParentEntityListSuggestionView.ParentSelectedCallback parentRemovedCallback);

    @Nonnull
    EntityEditRemoteServiceAsync entityEditRemoteService();

    @Nonnull
    EntityOptionsPresenter entityOptionsPresenter();

    /**
     * The breadcrumb view needs both the entity id and the search parameters in effect.
     */
    @Nonnull
    EntityNavigatorBreadcrumbView navigatorBreadcrumbView(EntityId id, SearchParameters searchParameters);

    /**
     * First of three app page overloads: this one builds the page from already loaded details,
     * with a selected tab and search parameters that may be null.
     */
    @Nonnull
    JustEntityAppPage getJustEntityAppPage(EntityDetails details, SelectedTab selectedTab, PageTitleCallback titleCallback, @Nullable SearchParameters searchParameters);

    /**
     * Callback form taking only an id: the page is handed to callback rather than returned, and
     * searchParameters may be null.
     */
    void getJustEntityAppPage(EntityId id, SelectedTab selectedTab, PageTitleCallback titleCallback, @Nullable SearchParameters searchParameters, AsyncCallback<JustEntityAppPage> callback);

    /**
     * This overload works from public data and takes neither a selected tab nor search parameters.
     */
    @Nonnull
    JustEntityAppPage getJustEntityAppPage(final EntityDetailsPublicData details, final PageTitleCallback titleCallback);

    @Nonnull
    EntityOptionsView getEntityOptionsView();

    /**
     * headerWidget may be null, while the id, tab and search parameters may not.
     */
    @Nonnull
    SearchResultWidget getEntitySearchTabWidget(EntityId id, EntityTab entityTab, SearchParameters searchParameters, @Nullable IsWidget headerWidget);

    /**
     * searchFilterPresenter may be null, but entityInfo is required.
     */
    @Nonnull
    SearchResultWidget getEntityNavigatorSearchResultWidget(SearchParameters searchParameters, @Nullable SearchFilterPresenter searchFilterPresenter, EntityInfo entityInfo);

    void invalidateEntityTabWidgetCache(EntityOverviewHandler.EntityTabWidgetContext context);
}
