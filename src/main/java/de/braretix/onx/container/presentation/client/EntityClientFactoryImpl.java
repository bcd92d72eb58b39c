/*
 * Supplies the entity client code with RPC proxies, dynamic translation messages, input views,
 * pages and search widgets, and caches many of them so repeated requests reuse instances.
 * Translation messages live in two static maps shared by every factory instance, keyed by a
 * translation key part built by EntityTranslationUtil. Search result widgets sit in a per-instance
 * map capped at ten entries, keyed by entity id, tab and context hierarchy. One JustEntityAppPage
 * is created lazily and then reused, with each request overwriting its entity. The two remote
 * service proxies get their URLs in the constructor, before any caller can reach them.
 */
package de.braretix.onx.container.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.gwt.i18n.dynamic.client.AbstractDynamicI18n;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.presenter.EntityOptionsPresenter;
import de.braretix.onx.common.presentation.client.ui.EntityOptionsView;
import de.braretix.onx.common.presentation.client.ui.EntityOptionsViewImpl;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidgetProvider;
import de.braretix.onx.common.presentation.client.ui.form.DynamicAttributeInputView;
import de.braretix.onx.common.presentation.client.ui.form.impl.ArithmeticOperationInputView;
import de.braretix.onx.common.presentation.client.ui.form.impl.DropDownInputView;
import de.braretix.onx.common.presentation.client.ui.form.impl.PersonSuggestInputView;
import de.braretix.onx.common.presentation.client.ui.form.impl.TextAreaInputView;
import de.braretix.onx.common.presentation.client.ui.form.impl.TextInputView;
import de.braretix.onx.common.presentation.client.ui.teasers.EntitySelectedParentTeaserWidget;
import de.braretix.onx.common.presentation.client.ui.teasers.EntitySlideshowTeaserView;
import de.braretix.onx.common.presentation.client.ui.teasers.EntitySlideshowTeaserViewImpl;
import de.braretix.onx.common.shared.i18n.EntityTranslationUtil;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.attributes.ArithmeticOperationInput;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.DynamicEntityAttributesMessages;
import de.braretix.onx.common.shared.model.attributes.Input;
import de.braretix.onx.common.shared.model.attributes.NumberInput;
import de.braretix.onx.common.shared.model.attributes.PersonSuggestInput;
import de.braretix.onx.common.shared.model.attributes.SelectOptionMessage;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.model.attributes.TextAreaInput;
import de.braretix.onx.common.shared.model.attributes.TextInput;
import de.braretix.onx.container.presentation.client.presenter.ParentEntityListSuggestionPresenter;
import de.braretix.onx.container.presentation.client.ui.EntityCreateBaseDataView;
import de.braretix.onx.container.presentation.client.ui.EntityCreateBaseDataViewImpl;
import de.braretix.onx.container.presentation.client.ui.EntityCreatePopupHandler;
import de.braretix.onx.container.presentation.client.ui.EntityEditBaseDataView;
import de.braretix.onx.container.presentation.client.ui.EntityEditBaseDataViewImpl;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.presentation.client.ui.EntitySearchTabWidget;
import de.braretix.onx.container.presentation.client.ui.JustEntityAppPage;
import de.braretix.onx.container.presentation.client.ui.ParentEntityListSuggestionView;
import de.braretix.onx.container.presentation.client.ui.ParentEntityListSuggestionViewImpl;
import de.braretix.onx.container.presentation.client.ui.model.SelectedTab;
import de.braretix.onx.container.presentation.client.ui.navigator.EntityNavigatorBreadcrumbView;
import de.braretix.onx.container.presentation.client.ui.navigator.EntityNavigatorBreadcrumbViewImpl;
import de.braretix.onx.container.presentation.client.ui.navigator.EntityNavigatorSearchResultWidget;
import de.braretix.onx.container.presentation.shared.EntityConfigController;
import de.braretix.onx.container.presentation.shared.EntityConfigControllerAsync;
import de.braretix.onx.container.presentation.shared.EntityEditRemoteService;
import de.braretix.onx.container.presentation.shared.EntityEditRemoteServiceAsync;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDetailsNotVisibleException;
import de.braretix.onx.container.shared.model.EntityDetailsPublicData;
import de.braretix.onx.container.shared.model.EntityDynamicAttributeClientModel;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.searchnew.presentation.client.ui.SearchFilterPresenter;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultWidget;
import de.braretix.onx.searchnew.shared.model.SearchParameters;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Simple factory to create and hold together controller, remote service and dynamic 18n views
 * for entity Java GWT code.
 */
@ParametersAreNonnullByDefault
public class EntityClientFactoryImpl implements EntityClientFactory {

    /**
     * Joins the translated values in getDynamicAttributeTranslation, so two values with names "A"
     * and "B" become "A, B".
     */
    private static final String VALUE_SEPERATOR = ", ";

    /**
     * Key for the widget cache: two keys match only when the entity id, the tab and the context
     * hierarchy are all equal, so the same entity and tab under a different hierarchy gets its own
     * widget.
     */
    @ParametersAreNonnullByDefault
    private static final class EntityTabWidgetCacheKey {
        private final EntityId _id;
        private final EntityTab _tab;
        private final ImmutableList<EntityId> _contextHierarchy;

        private EntityTabWidgetCacheKey(final EntityId id, final EntityTab tab, final ImmutableList<EntityId> contextHierarchy) {
            this._id = id;
            this._tab = tab;
            this._contextHierarchy = contextHierarchy;
        }

        @Override
        public boolean equals(final Object obj) {
            // Compares the arrays from hashObjects element by element with each element's equals,
            // so a null field matches only a null field.
            return this == obj
                    || (obj instanceof EntityTabWidgetCacheKey && Arrays.equals(hashObjects(),
                            ((EntityTabWidgetCacheKey) obj).hashObjects()));
        }

        /**
         * Single list of the identifying fields used by both equals and hashCode, which keeps the
         * two consistent; a new field added here takes part in both.
         */
        @Nonnull
        private Object[] hashObjects() {
            return new Object[] { _id, _tab, _contextHierarchy };
        }

        @Override
        public int hashCode() {
            // The array is passed as the varargs array itself, so the hash is built from the three
            // fields in order, matching equals.
            return Objects.hashCode(hashObjects());
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).add("id", _id).add("tab", _tab)
                    .add("contextHierarchy", _contextHierarchy).toString();
        }
    }

    /**
     * Static, so the message objects outlive any single factory and are shared by all instances;
     * no code here removes an entry, so the map grows by one per distinct entity type and
     * attribute pair.
     */
    private static final Map<String, DynamicEntityAttributesMessages> ENTITY_ATTRIBUTES_MAP = Maps.newHashMap();
    /**
     * Keyed by the full attribute value prefix; the inner map holds one message per value looked up
     * so far.
     */
    private static final Map<String, Map<String, SelectOptionMessage>> ENTITY_ATTRIBUTE_VALUE_TRANSLATIONS = Maps.newHashMap();

    /**
     * GWT.create returns the async RPC proxy; the constructor then points it at its endpoint.
     */
    private final EntityConfigControllerAsync _entityConfigController = GWT.create(EntityConfigController.class);
    private final EntityEditRemoteServiceAsync _entityEditRemoteService = GWT.create(EntityEditRemoteService.class);
    private final ClientFactory _clientFactory;

    /**
     * Bounded cache: removeEldestEntry runs after each put, and returning true above ten entries
     * drops the entry inserted first. Because the map keeps insertion order and not access order,
     * a get does not protect an entry; with ten keys held, putting an eleventh evicts the earliest
     * put, even if it was just read.
     */
    private final LinkedHashMap<EntityTabWidgetCacheKey, SearchResultWidget> _entitySearchTabWidgets =
            new LinkedHashMap<EntityTabWidgetCacheKey, SearchResultWidget>() {
                private static final long serialVersionUID = 1L;

                @Override
                protected boolean removeEldestEntry(final java.util.Map.Entry<EntityTabWidgetCacheKey, SearchResultWidget> eldest) {
                    return size() > 10;
                }
            };

    /**
     * Lazily created by the first getJustEntityAppPage call that takes entity data and reused
     * afterwards, so any earlier returned reference shows whatever entity was set last.
     */
    private JustEntityAppPage _entityAppPage;

    public EntityClientFactoryImpl(final ClientFactory clientFactory) {
        // URLs are set here so the proxies point at their endpoints before any factory method
        // hands them out.
        UrlUtil.setRemoteServiceUrl(_entityConfigController, "/entityConfig");
        UrlUtil.setRemoteServiceUrl(_entityEditRemoteService, "/entityEdit");
        this._clientFactory = clientFactory;
    }

    @Override
    public EntityConfigControllerAsync entityConfigController() {
        return _entityConfigController;
    }

    @Override
    public void withDynamicAttributeMessages(
            final EntityType entityType,
            final DynamicAttributeId attributeId,
            final AsyncCallback<DynamicEntityAttributesMessages> msgCallback) {
        // Not asynchronous despite the callback: the messages come from the cache or are created
        // at once, and onSuccess runs before this method returns.
        msgCallback.onSuccess(this.getDynamicAttributeMessages(entityType, attributeId));
    }

    @Override
    public DynamicEntityAttributesMessages getDynamicAttributeMessages(final EntityType entityType,
            final DynamicAttributeId attributeId) {
        // Cache hit returns the same instance as before. On a miss a new dynamic message object is
        // created and bound to the key as its prefix before caching; the cast requires GWT.create
        // to yield an AbstractDynamicI18n subclass and fails with ClassCastException otherwise.
        final String translationKey = EntityTranslationUtil.getEntityTypeAttributesKeyPart(entityType, attributeId);
        if (ENTITY_ATTRIBUTES_MAP.containsKey(translationKey)) {
            return ENTITY_ATTRIBUTES_MAP.get(translationKey);
        }
        final DynamicEntityAttributesMessages dynamicAttributesMessages = GWT.create(DynamicEntityAttributesMessages.class);
        ((AbstractDynamicI18n) dynamicAttributesMessages).setKeyPrefix(translationKey);
        ENTITY_ATTRIBUTES_MAP.put(translationKey, dynamicAttributesMessages);
        return dynamicAttributesMessages;
    }

    @Override
    public DynamicAttributeInputView<String> getInputView(
            final DynamicAttributeConfig config,
            final DynamicAttributeInputView.Presenter<String> presenter,
            final EntityType entityType,
            @Nullable final String personSuggestPopupStyle) {
        // Dispatches on the concrete input type. Only selection inputs need translated option
        // labels; number inputs reuse the plain text view, and the person suggest view receives
        // the popup style as given, null included.
        return config.getInput().accept(new Input.InputVisitor<DynamicAttributeInputView<String>>() {
            @Override
            public DynamicAttributeInputView<String> visit(final SelectionInput multiInput) {
                // Messages for every selectable value come from the shared cache, so building this
                // view again does not create new message objects.
                final Map<String, SelectOptionMessage> valueTranslations = getSelectableValueTranslations(
                        entityType, config.getId(), multiInput.getValues());
                return new DropDownInputView(presenter, multiInput, valueTranslations);
            }

            @Override
            public DynamicAttributeInputView<String> visit(final TextInput i) {
                return new TextInputView(presenter);
            }

            @Override
            public DynamicAttributeInputView<String> visit(final TextAreaInput i) {
                return new TextAreaInputView(presenter);
            }

            @Override
            public DynamicAttributeInputView<String> visit(final NumberInput i) {
                return new TextInputView(presenter);
            }

            @Override
            public DynamicAttributeInputView<String> visit(final ArithmeticOperationInput input) {
                return new ArithmeticOperationInputView(presenter);
            }

            @Override
            public DynamicAttributeInputView<String> visit(final PersonSuggestInput suggestInput) {
                return new PersonSuggestInputView(presenter, personSuggestPopupStyle);
            }
        });

    }

    @Override
    public EntityConstants entityConstants(final EntityType type) {
        return I18nMediator.getEntityConstantsByEntityType(type);
    }

    @Override
    public EntityMessages entityMessages(final EntityType type) {
        return I18nMediator.getEntityMessagesByEntityType(type);
    }

    @Override
    public ClientEntityConfig entityConfig(final EntityType type) {
        return HostPropertiesMediator.getClientEntityConfig(type);
    }

    @Override
    public Map<String, SelectOptionMessage> getSelectableValueTranslations(final EntityType type, final DynamicAttributeId attributeId,
            final ImmutableList<String> values) {
        // Prefix for all values of one attribute. With a key part of P it is
        // "Entity/Attributes/P/values/", and value v then gets the message key
        // "Entity/Attributes/P/values/v".
        String attributePrefix = "Entity/Attributes/" + EntityTranslationUtil.getEntityTypeAttributesKeyPart(type, attributeId) + "/values/";
        // Get-or-create of the inner map, so later calls for the same attribute add to the same
        // map.
        Map<String, SelectOptionMessage> translations = ENTITY_ATTRIBUTE_VALUE_TRANSLATIONS.get(attributePrefix);
        if (translations == null) {
            translations = Maps.newHashMap();
            ENTITY_ATTRIBUTE_VALUE_TRANSLATIONS.put(attributePrefix, translations);
        }
        // Only values without a message get one, so repeat calls cost nothing for values already
        // seen.
        for (String value : values) {
            if (translations.containsKey(value)) {
                continue;
            }
            String translationKey = attributePrefix + value;
            SelectOptionMessage message = (SelectOptionMessage) GWT.create(SelectOptionMessage.class);
            ((AbstractDynamicI18n) message).setKeyPrefix(translationKey);
            translations.put(value, message);
        }
        // Returns the shared cached map itself, which can also hold values from earlier calls with
        // other value lists; changes made by a caller change the cache.
        return translations;
    }

    @Override
    public String getDynamicAttributeTranslation(final EntityType type, final EntityDynamicAttributeClientModel dynamicAttribute) {
        // First makes sure every value of the attribute has a cached message, then maps each code
        // through it.
        final Map<String, SelectOptionMessage> translations = getSelectableValueTranslations(
                type, dynamicAttribute.getAttributeId(), dynamicAttribute.getValues());
        // Iterables.transform is lazy, so the function runs only while the joiner walks the
        // values.
        final Iterable<String> translatedValues = Iterables.transform(
                dynamicAttribute.getValues(), new Function<String, String>() {
                    @Override
                    public String apply(final String code) {
                        // Falls back to the raw code when the code is null or no message exists
                        // for it, so unknown codes show up untranslated instead of being dropped.
                        if (code != null) {
                            SelectOptionMessage message = translations.get(code);
                            if (message != null) {
                                return message.name(code);
                            }
                        }
                        return code;
                    }
                });
        return Joiner.on(VALUE_SEPERATOR).join(translatedValues);
    }

    @Override
    public EntitySlideshowTeaserView getEntitySlideshowTeaserView(final EntitySlideshowTeaserView.Presenter presenter) {
        return new EntitySlideshowTeaserViewImpl(presenter);
    }

    @Override
    public EntityCreateBaseDataView getEntityCreateBaseDataView(final EntityType type, final EntityCreatePopupHandler entityCreatePopupHandler) {
        return new EntityCreateBaseDataViewImpl(type, _clientFactory, entityCreatePopupHandler);
    }

    @Override
    public EntityEditBaseDataView getEntityEditBaseDataView(final EntityType type) {
        return new EntityEditBaseDataViewImpl(type, _clientFactory);
    }

    @Override
    public EntityMediator controller() {
        // Returns the EntityMediator singleton, the same object that mediator() returns.
        return EntityMediator.getInstance();
    }

    @Override
    public ParentEntityListSuggestionView createParentEntityListSuggestionView(
            final int itemsPerPage,
            final ParentEntityListSuggestionPresenter presenter,
            final PanelPagingWidgetProvider<EntityInfo> provider) {
        return new ParentEntityListSuggestionViewImpl(itemsPerPage, provider);
    }

    @Override
    public IsWidget createEntitySelectedParentTeaserWidget(final EntityInfo entityInfo,
            final ParentEntityListSuggestionView.ParentSelectedCallback parentSelectedCallback) {
        return new EntitySelectedParentTeaserWidget(entityInfo, parentSelectedCallback, null);
    }

    @Override
    public EntityEditRemoteServiceAsync entityEditRemoteService() {
        return _entityEditRemoteService;
    }

    @Override
    public EntityOptionsPresenter entityOptionsPresenter() {
        return new EntityOptionsPresenter(_clientFactory);
    }

    @Override
    public EntityNavigatorBreadcrumbView navigatorBreadcrumbView(final EntityId entityId, final SearchParameters searchParameters) {
        return new EntityNavigatorBreadcrumbViewImpl(entityId, searchParameters);
    }

    @Override
    public EntityId getCurrentLayoutEntityId() {
        return EntityMediator.getInstance().getCurrentLayoutEntityId();
    }

    @Override
    public EntityId getCurrentEntityId() {
        return EntityMediator.getInstance().getCurrentEntityId();
    }

    @Override
    public JustEntityAppPage getJustEntityAppPage(final EntityDetails entity, final SelectedTab selectedTab,
            final PageTitleCallback currentPageTitleCallback, final SearchParameters searchParameters) {
        // First call creates the page; every call then sets the new entity, tab, title callback
        // and search parameters on the shared instance.
        if (_entityAppPage == null) {
            _entityAppPage = new JustEntityAppPage(_clientFactory);
        }
        _entityAppPage.setEntity(entity, selectedTab, currentPageTitleCallback, searchParameters);
        return _entityAppPage;
    }

    @Override
    public void getJustEntityAppPage(
            final EntityId id,
            final SelectedTab selectedTab,
            final PageTitleCallback currentPageTitleCallback,
            final SearchParameters searchParameters,
            final AsyncCallback<JustEntityAppPage> callback) {
        // Loads the details asynchronously and hands the caller the page, never the raw details.
        controller().getDetailsById(id, new AsyncCallback<EntityDetails>() {
            @Override
            public void onFailure(final Throwable t) {
                // A not-visible failure is not passed on as an error: the exception itself is used
                // as the public data to show a restricted page, and only afterwards is the page
                // title set from its name. Every other failure goes to the caller unchanged.
                if (t instanceof EntityDetailsNotVisibleException) {
                    final EntityDetailsNotVisibleException entity = (EntityDetailsNotVisibleException) t;
                    callback.onSuccess(getJustEntityAppPage(entity, currentPageTitleCallback));
                    currentPageTitleCallback.setPageTitle(entity.getName());
                } else {
                    callback.onFailure(t);
                }
            }

            @Override
            public void onSuccess(final EntityDetails result) {
                // Visible entity: delegates to the full overload, which also applies the tab and
                // search parameters.
                callback.onSuccess(getJustEntityAppPage(result, selectedTab, currentPageTitleCallback, searchParameters));
            }
        });
    }

    @Override
    public JustEntityAppPage getJustEntityAppPage(final EntityDetailsPublicData entity,
            final PageTitleCallback currentPageTitleCallback) {
        // Shares the same page instance as the full-details overload, so a restricted view
        // replaces any entity shown before.
        if (_entityAppPage == null) {
            _entityAppPage = new JustEntityAppPage(_clientFactory);
        }
        _entityAppPage.setEntity(entity, currentPageTitleCallback);
        return _entityAppPage;
    }

    @Override
    public EntityOptionsView getEntityOptionsView() {
        return new EntityOptionsViewImpl(_clientFactory);
    }

    @Override
    public EntityMediator mediator() {
        return EntityMediator.getInstance();
    }

    @Override
    public SearchResultWidget getEntitySearchTabWidget(final EntityId entityId, final EntityTab entityTab,
            final SearchParameters searchParameters, final IsWidget customNoDataView) {
        // The key takes only the context hierarchy from the search parameters, so a hit is reused
        // even when other parameters differ. That is why the new parameters and no-data view are
        // pushed into the cached widget before it is returned.
        final EntityTabWidgetCacheKey cacheKey =
                new EntityTabWidgetCacheKey(entityId, entityTab, searchParameters.getContextHierarchy());
        final SearchResultWidget cached = _entitySearchTabWidgets.get(cacheKey);
        if (cached != null) {
            cached.setSearchParameters(searchParameters);
            cached.setNoDataWidget(customNoDataView);
            return cached;
        }
        // On a miss the new widget is cached, which can evict the earliest inserted entry once
        // eleven are held.
        final SearchResultWidget newWidget = new EntitySearchTabWidget(_clientFactory, searchParameters, customNoDataView);
        _entitySearchTabWidgets.put(cacheKey, newWidget);
        return newWidget;
    }

    @Override
    public SearchResultWidget getEntityNavigatorSearchResultWidget(
            final SearchParameters searchParameters,
            final SearchFilterPresenter filterPresenter,
            final EntityInfo entity) {
        // Uses the HIERARCHY tab as the key's tab, in the same map as getEntitySearchTabWidget, so
        // both methods look up and fill one shared key space.
        final EntityTabWidgetCacheKey cacheKey =
                new EntityTabWidgetCacheKey(entity.getId(), StaticEntityTab.HIERARCHY, searchParameters.getContextHierarchy());
        final SearchResultWidget cached = _entitySearchTabWidgets.get(cacheKey);
        if (cached != null) {
            // On a hit the cached widget gets the new parameters and filter callback, but it keeps
            // the entity it was built with.
            cached.setSearchParameters(searchParameters);
            cached.setSearchFilterCallback(filterPresenter);
            return cached;
        }
        final SearchResultWidget newWidget = new EntityNavigatorSearchResultWidget(_clientFactory, searchParameters, filterPresenter, entity);
        _entitySearchTabWidgets.put(cacheKey, newWidget);
        return newWidget;
    }

    @Override
    public void invalidateEntityTabWidgetCache(final EntityOverviewHandler.EntityTabWidgetContext context) {
        // Removes exactly the matching key, if present, so the next request for it builds a fresh
        // widget; a key that is absent changes nothing.
        _entitySearchTabWidgets.remove(
                new EntityTabWidgetCacheKey(context.getEntityId(), context.getEntityTab(), context.getContextHierarchy()));

    }
}
