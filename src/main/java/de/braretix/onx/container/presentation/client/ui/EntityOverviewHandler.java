/*
 * Builds the entity page for entity history tokens, and converts entity, tab and search state into
 * such tokens and back. A token holds up to eight positional parameters. toParamArray writes them,
 * and parseSelectedTab, parseSearchParams and parseContextHierarchy read them back by the same
 * index constants. To create the page, createWidget runs CreateWidgetAsyncCallback. It loads the
 * entity details, from the cache for some tabs, and may resolve the tab from the URL hash. It then
 * derives search parameters for the chosen tab through a tab visitor, sets the page title and
 * hands the widget to the caller. When only the hash changes, the page scrolls to a matching
 * anchor and reloads only if no such anchor exists.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryManager;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.gwt.dom.client.AnchorElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.gwt.user.client.util.JoinRequests;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.ErrorHandlingRunAsyncCallback;
import de.braretix.onx.common.presentation.client.ui.FoldUtil;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.common.shared.util.TokenUtil;
import de.braretix.onx.container.presentation.client.ui.model.SelectedTab;
import de.braretix.onx.container.shared.model.DefaultEntityTabVisitor;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDetailsNotVisibleException;
import de.braretix.onx.container.shared.model.EntityDetailsPublicData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityTabVisitor;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.container.shared.model.util.EntityTabUtils;
import de.braretix.onx.searchnew.presentation.client.ClientSearchConfigurationProvider;
import de.braretix.onx.searchnew.presentation.client.SearchHandler;
import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchSubFilterEncoder;
import de.braretix.onx.searchnew.shared.model.SearchTokenUtil;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.SubFilter;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Handles the display of an entity overview and all Sub-Tabs like e.g. document
 * lists, contact list, etc.
 */
@ParametersAreNonnullByDefault
public final class EntityOverviewHandler extends WidgetPartOfEntityHistoryItemHandler {
    /**
     * Positions of the token parameters. The derived ones chain on from the tab slot: filter 2,
     * search text 3, sort 4, subfilter 5, context entity 6, context hierarchy 7.
     */
    private static final int INDEX_ENTITY_ID = 0;

    private static final int INDEX_SELECTED_TAB_ID = 1;

    private static final int INDEX_FILTER_TYPE_ID = INDEX_SELECTED_TAB_ID + 1;

    private static final int INDEX_SEARCH_STRING = INDEX_FILTER_TYPE_ID + 1;

    private static final int INDEX_SORT_TYPE_ID = INDEX_SEARCH_STRING + 1;

    private static final int INDEX_SUBFILTER = INDEX_SORT_TYPE_ID + 1;

    private static final int INDEX_CONTEXT_ID = INDEX_SUBFILTER + 1;

    private static final int INDEX_CONTEXT_HIERARCHY = INDEX_CONTEXT_ID + 1;

    /**
     * Number of slots a full search token holds, here 8. It must match the length of TYPES and of
     * the arrays built by toParamArray and getDefaultParams.
     */
    private static final int NUMBER_OF_PARAMS_FOR_SEARCH = INDEX_CONTEXT_HIERARCHY + 1;

    /**
     * Types:
     * <ol>
     * <li>Long entity id</li>
     * <li>String selected Tab (not part of search params, but needed to display
     *     the right tab)</li>
     * <li>String selected Filter type (optional)</li>
     * <li>String search text (optional)</li>
     * <li>Long sort type (optional)</li>
     * <li>String encoded subfilters (optional)</li>
     * <li>Long context entity (optional)</li>
     * <li>String context hierarchy (optional)</li>
     * </ol>
     */
    private static final String TYPES = "" + //
    "L" + // 1 entity id
            "S" + // 2 Selected Tab
            "S" + // 3 Selected Filter
            "S" + // 4 Search Text
            "L" + // 5 Sort Type
            "S" + // 6 Subfilter
            "L" + // 7 Context entity
            "S"; // 8 hierarchy of context, seperated by "-"

    /**
     * Separates the ids in the context hierarchy slot, so a hierarchy of ids 12 and 34 is written
     * as "12-34".
     */
    private static final String CONTEXT_HIERARCHY_DELIMITER = "-";

    /**
     * Provides EntityTab to SearchParameter mapping.
     * Necessary to create a valid default filter type for different entity types.
     */
    private static final class EntityTabToSearchParametersCreator extends
            DefaultEntityTabVisitor<Optional<SearchParameters>> {
        /**
         * Read only by visitHierarchy, and only when the token carried no search parameters.
         */
        private final FilterType _defaultNavigatorFilter;

        /**
         * Not final, because createSearchParameters and visitHierarchy fill or replace it. The
         * object stored here is also the one the visitor returns.
         */
        private SearchParameters _searchParameters;

        private final EntityDetailsPublicData _entity;

        /**
         * searchParameters is null when the token carried no search state, and the visit methods
         * then build entity-specific defaults instead.
         */
        public EntityTabToSearchParametersCreator(@Nullable final SearchParameters searchParameters,
                @Nonnull final EntityDetailsPublicData entity, final FilterType defaultNavigatorFilter) {
            _searchParameters = searchParameters;
            _entity = entity;
            _defaultNavigatorFilter = defaultNavigatorFilter;
        }

        @Override
        public Optional<SearchParameters> visitChildEntities(final EntityType type) {
            // Child-entity tabs search with the filter type that belongs to the child entity type.
            return Optional.of(createSearchParameters(FilterTypes.getByEntityType(type)));
        }

        @Override
        public Optional<SearchParameters> visitMember() {
            return Optional.of(createSearchParameters(StaticFilterType.PROFILES));
        }

        @Override
        public Optional<SearchParameters> visitHierarchy() {
            // Without token state, the hierarchy search starts from the default navigator filter.
            // The caller takes that filter as the first hierarchy filter type of the entity
            // config, or ALL.
            if (_searchParameters == null) {
                _searchParameters = SearchHandler.entitySpecificParameters(_entity, _defaultNavigatorFilter);
            }
            // Both parsed and freshly built parameters are marked as a navigator search before
            // being returned.
            return Optional.of(_searchParameters.isNavigatorSearch(true));
        }

        @Override
        protected Optional<SearchParameters> visitDefault() {
            // Every tab this visitor does not override ends here and yields absent, so the page is
            // built with null search state.
            return Optional.absent();
        }

        @Nonnull
        private SearchParameters createSearchParameters(@Nonnull final FilterType filterType) {
            // Without token state, the entity-specific defaults for this filter type are used as
            // they are.
            if (_searchParameters == null) {
                _searchParameters = SearchHandler.entitySpecificParameters(_entity, filterType);
            } else {
                // Token state is kept but forced into the entity search context, then combined
                // through withFallbacks with the entity-specific defaults for this filter type.
                _searchParameters = _searchParameters
                        .withSearchContext(SearchContext.ENTITY)
                        .withFallbacks(ClientSearchConfigurationProvider.INSTANCE,
                                SearchHandler.entitySpecificParameters(_entity, filterType));

            }
            return _searchParameters;
        }
    }

    /**
     * Tells whether a tab may be built from the entity already cached for the current page.
     * Dashboard, information and hierarchy answer false, so their entity details are fetched
     * again; every other tab answers true.
     */
    private enum EntityTabMayUseCachedEntity implements EntityTabVisitor<Boolean> {
        INSTANCE;

        @Override
        public Boolean visitChildEntities(final EntityType type) {
            return Boolean.TRUE;
        }

        @Override
        public Boolean visitDashboard() {
            return Boolean.FALSE;
        }

        @Override
        public Boolean visitInformation() {
            return Boolean.FALSE;
        }

        @Override
        public Boolean visitMember() {
            return Boolean.TRUE;
        }

        @Override
        public Boolean visitPictures() {
            return Boolean.TRUE;
        }

        @Override
        public Boolean visitHierarchy() {
            return Boolean.FALSE;
        }

        @Override
        public Boolean visitSurveys() {
            return Boolean.TRUE;
        }

        @Override
        public Boolean visitDocuments() {
            return Boolean.TRUE;
        }

        @Override
        public Boolean visitSeparator() {
            return Boolean.TRUE;
        }

        @Override
        public Boolean visitPrintPreview() {
            return Boolean.TRUE;
        }

        @Override
        public Boolean visitArchivedContent() {
            return Boolean.TRUE;
        }
    }

    /** Container with all necessary information for a widget. */
    @ParametersAreNonnullByDefault
    public static final class EntityTabWidgetContext {
        private final EntityId _entityId;

        private final EntityTab _entityTab;

        private final ImmutableList<EntityId> _contextHierarchy;

        /**
         * Built by getEntityTabWidgetContext, which passes an empty list rather than null when the
         * token has no context hierarchy.
         */
        public EntityTabWidgetContext(final EntityId entityId, final EntityTab entityTab,
                final ImmutableList<EntityId> contextHierarchy) {
            _entityId = entityId;
            _entityTab = entityTab;
            _contextHierarchy = contextHierarchy;
        }

        @Nonnull
        public EntityId getEntityId() {
            return _entityId;
        }

        @Nonnull
        public EntityTab getEntityTab() {
            return _entityTab;
        }

        @Nonnull
        public ImmutableList<EntityId> getContextHierarchy() {
            return _contextHierarchy;
        }
    }

    public EntityOverviewHandler(final ClientFactory clientFactory) {
        super(clientFactory);
    }

    /**
     * Builds the parameter array in the slot order given by the index constants. Both branches
     * return eight entries, which must stay in step with TYPES.
     */
    @Nonnull
    private static Object[] toParamArray(final EntityId entityId,
            @Nullable final EntityTab selectedTab, @Nullable final SearchParameters searchParams) {
        if (searchParams == null) {
            // Without search state, only the hierarchy tab gets a default subfilter that excludes
            // archived content. The context entity slot repeats the entity id itself.
            String defaultSubFilter = StaticEntityTab.HIERARCHY.equals(selectedTab)
                    ? SearchSubFilterEncoder.encode(ImmutableSet.of(ArchiveSubFilter.NON_ARCHIVED)) : null;
            return new Object[] { entityId, selectedTab != null ? selectedTab.getName() : null, null, null, null,
                    defaultSubFilter, entityId, null };
        }
        FilterType selectedFilter = searchParams.getFilterType();
        SortType selectedSortType = searchParams.getSortType();
        EntityId contextId = searchParams.getContextEntityId();
        // Joins the context ids with the delimiter, so ids 12 and 34 become "12-34". An empty
        // hierarchy gives an empty string.
        String contextHierarchy = FluentIterable.from(searchParams.getContextHierarchy()) //
                .transform(new Function<EntityId, String>() {

                    @Override
                    public String apply(final EntityId input) {
                        return String.valueOf(input.getId());
                    }
                }) //
                .join(Joiner.on(CONTEXT_HIERARCHY_DELIMITER));
        // The filter is stored by name and the sort type as its numeric id boxed to Long. Null
        // filter, tab or sort stay null in their slots.
        return new Object[] { entityId, selectedTab != null ? selectedTab.getName() : null,
                selectedFilter != null ? selectedFilter.getName() : null, searchParams.getText(),
                selectedSortType != null ? Long.valueOf(selectedSortType.getId()) : null,
                SearchSubFilterEncoder.encode(searchParams.getSubfilter()),
                contextId, contextHierarchy };
    }

    /**
     * Rebuilds search state from a token. Returns null for an empty list, or for a list shorter
     * than eight entries whose filter slot is set; a short list with a null filter slot is still
     * parsed.
     */
    @SuppressWarnings("boxing")
    @CheckForNull
    private SearchParameters parseSearchParams(final List<?> params) {
        if (!CollectionUtil.isEmpty(params)
                && (params.size() >= NUMBER_OF_PARAMS_FOR_SEARCH || params.get(INDEX_FILTER_TYPE_ID) == null)) {
            String searchString = (String) params.get(INDEX_SEARCH_STRING);
            FilterType selectedFilter = FilterTypes.valueOf((String) params.get(INDEX_FILTER_TYPE_ID));
            SortType sortType = SortType.getById((Long) params.get(INDEX_SORT_TYPE_ID));
            Set<SubFilter> subFilter = SearchTokenUtil.getSubFilter(params, selectedFilter, INDEX_SUBFILTER);
            EntityId entityId = new EntityId((Long) params.get(INDEX_ENTITY_ID));
            Long longContextId = (Long) params.get(INDEX_CONTEXT_ID);
            // A null context entity falls back to the token's own entity. A token written by
            // toParamArray without search state, which repeats the entity id, therefore yields the
            // same context.
            EntityId searchContextEntityId = longContextId == null ? entityId
                    : new EntityId(longContextId.longValue());
            ImmutableList<EntityId> contextHierarchy = parseContextHierarchy(params);
            return new SearchParameters(searchString, selectedFilter, SearchContext.ENTITY, searchContextEntityId,
                    contextHierarchy, sortType, subFilter, null,
                    StaticSearchFacetParameters.DEFAULT_FACETS,
                    HistoryToken.ENTITY);
        }

        return null;
    }

    /**
     * Reads the tab name from slot 1. A list too short for that slot, a null entry or a blank name
     * yields null, and callers then pick a default tab or resolve one from the hash.
     */
    @CheckForNull
    private static EntityTab parseSelectedTab(final List<?> params) {
        if (!CollectionUtil.isEmpty(params) && params.size() >= INDEX_SELECTED_TAB_ID + 1
                && params.get(INDEX_SELECTED_TAB_ID) != null) {
            String tabParam = (String) params.get(INDEX_SELECTED_TAB_ID);
            if (!StringUtil.isBlank(tabParam)) {
                return EntityTabUtils.fromName(tabParam);
            }
        }

        return null;
    }

    /**
     * Returns null when the list has fewer than eight entries or the hierarchy slot is empty.
     * Otherwise it returns the ids in their written order.
     */
    @CheckForNull
    private ImmutableList<EntityId> parseContextHierarchy(final List<?> params) {
        if (!CollectionUtil.isEmpty(params) && params.size() >= NUMBER_OF_PARAMS_FOR_SEARCH) {
            String contextHierarchyParam = (String) params.get(INDEX_CONTEXT_HIERARCHY);
            if (StringUtil.isEmpty(contextHierarchyParam)) {
                return null;
            }

            // Pieces that are not valid longs map to null and are dropped by the notNull filter,
            // so "12-x-34" yields ids 12 and 34.
            String[] paramsSplit = contextHierarchyParam.split(CONTEXT_HIERARCHY_DELIMITER);
            return FluentIterable.from(Arrays.asList(paramsSplit)) //
                    .transform(new Function<String, EntityId>() {

                        @Override
                        public EntityId apply(final String input) {
                            try {
                                long id = Long.parseLong(input);
                                return new EntityId(id);
                            } catch (NumberFormatException e) {
                                return null;
                            }
                        }
                    }) //
                    .filter(Predicates.notNull()) //
                    .toList();
        }

        return null;
    }

    /**
     * Extracts entity & tab Id from History token.
     * @param tokenIdAndParams ID & Params
     * @return null if there is no entity + tab.
     */
    @CheckForNull
    @SuppressFBWarnings(value = "DCN_NULLPOINTER_EXCEPTION", justification = "its wanted here")
    public EntityTabWidgetContext getEntityTabWidgetContext(final TokenUtil.TokenIdAndParams tokenIdAndParams) {
        // Any NullPointerException raised while reading the token is caught below and also yields
        // null. A missing context hierarchy becomes an empty list.
        try {
            EntityId entityId = new EntityId(tokenIdAndParams.longParam(INDEX_ENTITY_ID));
            EntityTab parsedTab = parseSelectedTab(tokenIdAndParams.getParams());
            if (parsedTab == null) {
                return null;
            }
            ImmutableList<EntityId> contextHierarchy = parseContextHierarchy(tokenIdAndParams.getParams());
            return new EntityTabWidgetContext(entityId, parsedTab,
                    contextHierarchy != null ? contextHierarchy : ImmutableList.<EntityId> of());
        } catch (NullPointerException e) {
            // ignore
        }

        return null;
    }

    /**
     * Drives widget creation for one history state. createWidget starts it by calling onSuccess
     * directly, and every later step reparses the token captured in the constructor.
     */
    @ParametersAreNonnullByDefault
    private final class CreateWidgetAsyncCallback extends ErrorHandlingRunAsyncCallback {

        private final PageTitleCallback _titleCallback;

        private final HistoryItemHandler.WidgetCreatedCallback _callback;

        /**
         * Snapshot of the state's token taken at construction, so later history changes do not
         * affect this creation run.
         */
        private final TokenUtil.TokenIdAndParams _tokenIdAndParams;

        private CreateWidgetAsyncCallback(final HistoryTokenState state, final PageTitleCallback titleCallback,
                final HistoryItemHandler.WidgetCreatedCallback callback) {
            _titleCallback = titleCallback;
            _callback = callback;
            _tokenIdAndParams = state.getTokenIdAndParams();
        }

        /**
         * Final step, once the entity and possibly a hash-resolved tab are known. It picks the
         * tab, derives its search parameters, sets the page title and builds the page.
         */
        private void success(final EntityDetails entity, @Nullable final EntityTab parsedTab,
                final PageTitleCallback titleCallback) {
            EntityType entityType = entity.getType();
            ClientEntityConfig entityConfig = _clientFactory.entityFactory().entityConfig(entityType);
            ImmutableList<EntityTab> availableTabs = entityConfig.getEntityTabOrder();
            @Nullable
            SearchParameters searchParameters = parseSearchParams(_tokenIdAndParams.getParams());
            // With no tab from the token or the hash, the entity type's tab order and the entity's
            // own default tab decide.
            EntityTab selectedTab = parsedTab == null ? EntityTabUtils.getSelectedDefaultTab(availableTabs,
                    entity.getDefaultTab()) : parsedTab;
            // The first hierarchy filter type configured for the entity type, or ALL if the list
            // is empty.
            FilterType defaultNavigatorFilter = Iterables.getFirst(entityConfig.getHierarchyFilterTypes(),
                    StaticFilterType.ALL);
            // The visitor returns absent for tabs without a search, and orNull turns that into
            // null search parameters for the page.
            SearchParameters newSearchParameters = selectedTab
                    .accept(new EntityTabToSearchParametersCreator(searchParameters, entity, defaultNavigatorFilter))
                    .orNull();
            // The page title combines the entity name with the translated name of its type.
            String translatedEntityType = I18nMediator.getEntityConstantsByEntityType(entityType).entity(entityType);
            _titleCallback.setPageTitle(I18nMediator.getEntityMessagesByEntityType(entityType)
                    .entityPageTitle(entity.getName(), translatedEntityType));

            createEntityOverview(_callback, entity, newSearchParameters, selectedTab, titleCallback);
        }

        /**
         * An entity that may not be shown still gets a page built from the exception, titled with
         * the name the exception carries. Any other error is reported as a creation failure.
         */
        private void failure(final Throwable t) {
            if (t instanceof EntityDetailsNotVisibleException) {
                EntityDetailsNotVisibleException ex = (EntityDetailsNotVisibleException) t;

                _callback.onWidgetCreated(_clientFactory.entityFactory().getJustEntityAppPage(ex, _titleCallback));
                _titleCallback.setPageTitle(ex.getName());
            } else {
                _callback.onCreationFailed(t);
            }
        }

        /**
         * Takes the entity id from slot 0, then asks for either the cached current entity or fresh
         * details. Both requests are answered through callback.
         */
        @Override
        public void onSuccess() {
            EntityId entityId = new EntityId(_tokenIdAndParams.longParam(INDEX_ENTITY_ID));
            @Nullable
            EntityTab parsedTab = parseSelectedTab(_tokenIdAndParams.getParams());
            // When the token names no tab, the cache is not used.
            boolean tabMayUseCachedEntity = parsedTab != null
                    ? parsedTab.accept(EntityTabMayUseCachedEntity.INSTANCE) : false;
            // The cache serves only when the requested entity is the one the mediator currently
            // holds.
            if (tabMayUseCachedEntity && entityId.equals(_clientFactory.entityFactory().mediator().getCurrentEntityId())) {
                _clientFactory.entityFactory().mediator().getCurrentEntityCached(callback(entityId));
            } else {
                _clientFactory.entityFactory().mediator().getDetailsById(entityId, callback(entityId));
            }
            // Runs as soon as the load is started, without waiting for its result.
            _clientFactory.menuFactory().workstreamReadMediator().markWorkstreamRead(entityId);
        }

        /**
         * Chooses the callback for the details request. When the token names no tab but the hash
         * is not blank, the tab is also requested for that hash.
         */
        @Nonnull
        private AsyncCallback<EntityDetails> callback(final EntityId entityId) {
            @Nullable
            final EntityTab parsedTab = parseSelectedTab(_tokenIdAndParams.getParams());
            String hash = _tokenIdAndParams.getHash();
            if (parsedTab == null && !StringUtil.isBlank(hash)) {
                // The joined callback receives the entity details as getA and the tab found for
                // the hash as getB and passes both to success. Its failure path goes to failure.
                JoinRequests<EntityDetails, EntityTab> req = new JoinRequests<>(
                        new AsyncCallback<JoinRequests.TwoResults<EntityDetails, EntityTab>>() {

                            @Override
                            public void onSuccess(final JoinRequests.TwoResults<EntityDetails, EntityTab> result) {
                                success(result.getA(), result.getB(), _titleCallback);
                            }

                            @Override
                            public void onFailure(final Throwable t) {
                                failure(t);
                            }
                        });
                // The hash lookup starts here. onSuccess hands the returned callbackA to the
                // entity details request.
                _clientFactory.entityFactory().controller().getTabForHash(entityId, hash, req.callbackB());
                return req.callbackA();

            } else {
                // Otherwise the tab parsed from the token, which may be null, is passed straight
                // to success.
                return new AsyncCallback<EntityDetails>() {

                    @Override
                    public void onSuccess(final EntityDetails result) {
                        success(result, parsedTab, _titleCallback);
                    }

                    @Override
                    public void onFailure(final Throwable t) {
                        failure(t);
                    }
                };
            }
        }
    }

    @Override
    public void createWidget(final ClientFactory clientFactory, final HistoryTokenState state,
            final HistoryItemHandler.WidgetCreatedCallback callback, final PageTitleCallback titleCallback) {
        // All further work happens in the callbacks of this new instance; nothing is returned
        // here.
        new CreateWidgetAsyncCallback(state, titleCallback, callback).onSuccess();
    }

    /**
     * Displays the overview of an entity
     * @param callback The callback that receives the created widget
     * @param entity Details of the entity to display
     * @param searchParameters
     *            The selected search state in the filter bar (if applicable),
     *            may be null.
     */
    private void createEntityOverview(final HistoryItemHandler.WidgetCreatedCallback callback,
            final EntityDetails entity, @Nullable final SearchParameters searchParameters,
            final EntityTab selectedTab, final PageTitleCallback titleCallback) {
        // The tab is handed on by name. searchParameters is null for tabs without a search.
        callback.onWidgetCreated(_clientFactory.entityFactory().getJustEntityAppPage(entity, SelectedTab.create(selectedTab.getName()),
                titleCallback, searchParameters));
    }

    @Override
    public Object[] getDefaultParams() {
        // One null per slot, eight in all, matching TYPES.
        return new Object[] { null, null, null, null, null, null, null, null };
    }

    @Override
    public String getParamTypes() {
        return TYPES;
    }

    @Override
    public void getItemIdOfWidget(final List<?> params, final AsyncCallback<GlobalId> callback) {
        // The global id of the page is the entity id in slot 0.
        callback.onSuccess(new EntityId((Long) params.get(0)));
    }

    /**
     * Token carrying only the entity, built through the shared client factory's history manager.
     */
    @Nonnull
    public static String token(final EntityId id) {
        return token(ClientFactoryImpl.INSTANCE.historyManager(), id);
    }

    @Nonnull
    public static String token(final HistoryManager historyManager, final EntityId id) {
        return historyManager.createHistoryItem(HistoryToken.ENTITY, id);
    }

    /**
     * Token with a tab but no search state. toParamArray fills in defaults, such as excluding
     * archived content on the hierarchy tab.
     */
    @Nonnull
    public static String token(final EntityId id, final EntityTab selectedTab) {
        return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem(HistoryToken.ENTITY,
                toParamArray(id, selectedTab, null));
    }

    @Nonnull
    public static String token(final EntityId id, final EntityTab tab, final SearchParameters searchParameters) {
        return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem(HistoryToken.ENTITY,
                toParamArray(id, tab, searchParameters));
    }

    /**
     * Keeps the tab shown by the current history token, so changing search state does not switch
     * tabs. With no current state, the tab slot stays null.
     */
    @Nonnull
    public static String token(final EntityId id, final SearchParameters searchParameters) {
        HistoryTokenState currentState = ClientFactoryImpl.INSTANCE.historyManager().getCurrentHistoryTokenState();
        EntityTab selectedTab = currentState == null ? null
                : parseSelectedTab(currentState.getTokenIdAndParams().getParams());
        return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem(HistoryToken.ENTITY,
                toParamArray(id, selectedTab, searchParameters));
    }

    /**
     * Reloads only when the hash is blank or no anchor has its name. Otherwise it opens the folded
     * parents of the anchor and scrolls to it.
     */
    @Override
    public void needsReloadWhenHashChanged(final HistoryTokenState state,
            final HistoryItemHandler.NeedsReloadWhenHashChangedCallback callback) {
        String hash = state.getTokenIdAndParams().getHash();
        if (StringUtil.isBlank(hash)) {
            callback.reload();
        } else {
            AnchorElement anchor = null;
            NodeList<Element> nodeList = Document.get().getElementsByTagName("a");
            // Scans every anchor in the document. If several share the name, the last one found is
            // used.
            for (int i = 0; i < nodeList.getLength(); i++) {
                AnchorElement anchorElement = AnchorElement.as(nodeList.getItem(i));
                if (hash.equals(anchorElement.getName())) {
                    anchor = anchorElement;
                }
            }

            if (anchor != null) {
                FoldUtil.openParents(anchor);
                callback.scrollToElement(anchor);
            } else {
                callback.reload();
            }
        }
    }

}
