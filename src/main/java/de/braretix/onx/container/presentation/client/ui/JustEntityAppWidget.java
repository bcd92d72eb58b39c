/*
 * Hosts a JavaScript entity app inside a GWT widget and lets that app place GWT widgets into its
 * own DOM. The app is built from options that carry the current entity id, the selected tab, the
 * layout entity and a reference back to this widget. The app calls replaceElementWithGWTWidget
 * with a type string such as "ENTITY_TAB:SURVEY" plus string parameters; the widget parses the
 * type, builds the matching GWT content into a SimplePanel and keeps it in a map under the
 * returned id until the app removes it or the widget unloads. The widget tracks either full entity
 * details or only the public data of an entity the user may not see, and updateEntity and
 * updateView keep that state, the app and the page title in step. While the widget is loaded,
 * entity, album and version events reload the details from the server, and the result flows back
 * into updateEntity.
 */
package de.braretix.onx.container.presentation.client.ui;

import static de.braretix.onx.common.presentation.client.WidgetParamUtil.getBooleanParam;
import static de.braretix.onx.common.presentation.client.WidgetParamUtil.getEnumParam;
import static de.braretix.onx.common.presentation.client.WidgetParamUtil.getGlobalIdParam;
import static de.braretix.onx.common.presentation.client.WidgetParamUtil.getGlobalIdParamNullable;
import static de.braretix.onx.common.presentation.client.WidgetParamUtil.getIntParam;
import static de.braretix.onx.common.presentation.client.WidgetParamUtil.getLongParam;
import static de.braretix.onx.common.presentation.client.WidgetParamUtil.getStringParamNullable;

import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenAndHandler;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.base.Enums;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.gwt.jsinterop.Callback;
import de.braretix.onx.album.presentation.client.AlbumMediator;
import de.braretix.onx.album.presentation.client.events.AlbumAddedEvent;
import de.braretix.onx.album.presentation.client.events.AlbumChangedEvent;
import de.braretix.onx.album.presentation.client.ui.AlbumOverviewWidget;
import de.braretix.onx.album.shared.model.Album;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.events.EventManager.EventManagerHelper;
import de.braretix.onx.common.presentation.client.presenter.EntityOptionsPresenter;
import de.braretix.onx.common.presentation.client.ui.PlaceHolderPanel;
import de.braretix.onx.common.presentation.client.ui.ReactBreadcrumbWidget;
import de.braretix.onx.common.presentation.client.ui.ReactBreadcrumbWidget.ReactBreadcrumbWidgetBuilder;
import de.braretix.onx.common.presentation.client.ui.components.JavascriptAppWidget;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.ComponentTypes;
import de.braretix.onx.container.presentation.client.EntityChangedEvent;
import de.braretix.onx.container.presentation.client.EntityDeletedOrMemberRoleChangedEvent;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.presentation.client.EntityTitleChangedEvent;
import de.braretix.onx.container.presentation.client.EntityVersionChangedEvent;
import de.braretix.onx.container.presentation.client.GwtToJsEntityApi;
import de.braretix.onx.container.presentation.client.ui.EntityPrintPreviewAnchor.ViewMode;
import de.braretix.onx.container.presentation.client.ui.model.SelectedTab;
import de.braretix.onx.container.presentation.client.ui.version.EntityVersionComparePageWidget;
import de.braretix.onx.container.presentation.shared.model.entityedit.AbstractEntityEditModel;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDetailsNotVisibleException;
import de.braretix.onx.container.shared.model.EntityDetailsPublicData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.container.shared.model.util.EntityTabUtils;
import de.braretix.onx.multiwiki.presentation.client.MultiWikiVersionChangedEvent;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.survey.presentation.client.ui.SurveyCreateOrEditWidget;
import de.braretix.onx.survey.presentation.client.ui.SurveyDetailsHandler;
import de.braretix.onx.survey.presentation.client.ui.SurveyDetailsWidget;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.SurveyDetails;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.wikieditor.presentation.client.WikiEditorMediator;
import de.braretix.onx.wikieditor.presentation.client.ui.WikiVersionsWidget;
import de.braretix.onx.wikieditor.shared.model.WikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.workstream.presentation.client.ui.WorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import jsinterop.annotations.JsMethod;

/**
 * JustEntity React App.
 */
@ParametersAreNonnullByDefault
public class JustEntityAppWidget extends JavascriptAppWidget {

  /**
   * Subtype names matched after the separator, for example the SURVEY in "ENTITY_TAB:SURVEY".
   * ENTITY_TAB content handles all six, while ENTITY_TAB_HEADER handles only the survey and album
   * ones.
   */
  public static final String ENTITY_VERSION_COMPARE_WIDGET_TYPE = "COMPARE_ENTITY_VERSION";
  public static final String CREATE_SURVEY_WIDGET_TYPE = "CREATE_SURVEY";
  public static final String CONFIG_SURVEY_WIDGET_TYPE = "CONFIG_SURVEY";
  public static final String SURVEY_WIDGET_TYPE = "SURVEY";
  public static final String WIKI_VERSIONS_WIDGET_TYPE = "WIKI_VERSIONS";
  public static final String ALBUM_WIDGET_TYPE = "ALBUM";

  /**
   * Splits a widget type into a prefix and a subtype. A type with no separator is a plain type,
   * and a type with more than one separator gets no widget id.
   */
  private static final String GWT_WIDGET_TYPE_SEPARATOR = ":";
  /**
   * Prefixes for two-part types; each one selects the handler that reads the subtype after the
   * separator.
   */
  private static final String ENTITY_TAB = "ENTITY_TAB";
  private static final String ENTITY_TAB_HEADER = "ENTITY_TAB_HEADER";
  private static final String ENTITY_COMPONENT = "ENTITY_COMPONENT";
  /**
   * Plain types that take no subtype.
   */
  private static final String ENTITY_OPTIONS = "ENTITY_OPTIONS";
  private static final String PRINT_VIEW_ANCHOR = "PRINT_VIEW_ANCHOR";

  /**
   * Static, so generated widget ids keep rising across every instance in the page and are not
   * reset when a widget unloads; the first generated id is "1".
   */
  private static long _idSequence = 0L;

  private final ClientFactory _clientFactory;
  private final EventManagerHelper _eventManagerHelper;
  /**
   * Receives tab names from gotoTab; it is null when the widget was built for an entity that is
   * not visible.
   */
  private final Callback<String> _tabSelectCallback;
  /**
   * At most one of this field and _currentInvisibleEntity is set. The constructors and both
   * updateEntity methods null the other one, and getCurrentEntity relies on one of them being
   * present.
   */
  @CheckForNull
  private EntityDetails _currentEntity;
  @CheckForNull
  private EntityDetailsPublicData _currentInvisibleEntity;
  /**
   * The last tab pushed to the app. updateView compares against it before overwriting it, so it
   * can detect a change of tab alone.
   */
  private SelectedTab _currentTab;
  private SearchParameters _searchParameters;
  /**
   * Builds tab content from the full entity details. It is null whenever only public data is
   * known, and it is rebuilt when the displayed entity changes.
   */
  private EntityTabContentCreator _tabCreator;
  /**
   * Created for the first edit tab and reused while the entity id stays the same.
   */
  private EntityModifyTabContentCreator _modifyTabCreator;
  private PageTitleCallback _currentPageTitleCallback;
  /**
   * Panels handed to the app, keyed by the id that replaceElementWithGWTWidget returns. Entries
   * live until removeGwtWidgetById or onUnload.
   */
  private final Map<String, SimplePanel> _gwtWidgets = new HashMap<>();

  /**
   * Shared by both public constructors. When full details are given, the public-data argument is
   * ignored, so the widget starts in visible mode.
   */
  private JustEntityAppWidget(final ClientFactory clientFactory,
                             @Nullable final EntityDetails entity,
                             final EntityDetailsPublicData invisibleEntity,
                             @Nullable final SelectedTab selectedTab,
                             final PageTitleCallback currentPageTitleCallback,
                             final Callback<String> tabSelectCallback,
                             @Nullable final SearchParameters searchParameters) {
    // getEntityApp throws when the entity feature flag is off, so construction fails before any
    // field is set.
    super(getEntityApp(), null);
    _clientFactory = clientFactory;
    _currentEntity = entity;
    _currentInvisibleEntity = entity != null ? null : invisibleEntity;
    _currentTab = selectedTab;
    _currentPageTitleCallback = currentPageTitleCallback;
    _searchParameters = searchParameters;
    // Tab content can only be built from full details, so the hidden-entity case starts without a
    // creator.
    _tabCreator = entity != null ?
        new EntityTabContentCreator(entity, _clientFactory, _searchParameters) : null;
    _eventManagerHelper = new EventManagerHelper(clientFactory.eventManager());
    _tabSelectCallback = tabSelectCallback;
    // Must stay last: it reads the tab, the factory and the current entity, and getCurrentEntity
    // fails if neither entity field is set.
    setEntityOptions();
  }

  /**
   * Builds the widget for an entity the user cannot see, with no selected tab, tab callback or
   * search parameters. For such a widget gotoTab can only clear caches.
   */
  public JustEntityAppWidget(final ClientFactory clientFactory,
                             final EntityDetailsPublicData entity,
                             final PageTitleCallback currentPageTitleCallback) {
    this(clientFactory, null, entity, null, currentPageTitleCallback, null, null);
  }

  public JustEntityAppWidget(final ClientFactory clientFactory,
                             final EntityDetails entity,
                             final SelectedTab selectedTab,
                             final PageTitleCallback currentPageTitleCallback,
                             final Callback<String> tabSelectionCallback,
                             @Nullable final SearchParameters searchParameters) {
    // Passes the same details as both the full entity and the public entity, since full details
    // also fit the public-data parameter type.
    this(clientFactory, entity, entity, selectedTab, currentPageTitleCallback, tabSelectionCallback,
         searchParameters);
  }

  /**
   * Rebuilds the options object the JavaScript app reads. It embeds a sealed config holding the
   * copy-address flag, the create-menu API, the JS entity API and this widget, so the app can call
   * back into the JsMethod members.
   */
  private void setEntityOptions() {
    final JavaScriptObject gwtConfig = createGwtConfig(
        _clientFactory.getHostPropertiesBean().isCopyAddressIconActivated());
    setOptions(getEntityOptions(
        LocaleInfo.getCurrentLocaleName(),
        getCurrentEntity().getId().asString(),
        _currentTab,
        getCurrentLayoutEntity(),
        gwtConfig,
        CreateEntityChildrenMenuReactComponent.CREATE_MENU_GWT_API,
        GwtToJsEntityApi.INSTANCE,
        this));
  }

  /**
   * Called from onLoad, and the helper drops its listeners in onUnload, so events refresh the view
   * only while the widget is attached. Most handlers pass an id to refreshViewForEntityId, which
   * ignores events about other entities; the title-change event refreshes without that check.
   */
  private void registerEntityEventListener(final EventManagerHelper eventManager) {
    eventManager.registerListener(EntityDeletedOrMemberRoleChangedEvent.class, event -> {
      // A deletion is not followed by a reload; only member-role changes refresh the view.
      if (!event.isEntityDeleted()) {
        refreshViewForEntityId(event.getEntityId());
      }
    });
    eventManager.registerListener(EntityChangedEvent.class, event -> refreshViewForEntityId(event.getEntityId()));
    eventManager.registerListener(EntityTitleChangedEvent.class, event -> refreshView());
    // Album and multi-wiki events carry a GlobalId parent, which goes through the overload that
    // drops parents that are not entities.
    eventManager.registerListener(AlbumAddedEvent.class, event -> refreshViewForEntityId(event.getParentId()));
    eventManager.registerListener(AlbumChangedEvent.class, event -> refreshViewForEntityId(event.getParentId()));
    eventManager.registerListener(EntityVersionChangedEvent.class,
        event -> refreshViewForEntityId(event.getVersion().getEntityId()));

    eventManager.registerListener(MultiWikiVersionChangedEvent.class,
        event -> refreshViewForEntityId(event.getParentId()));
  }

  /**
   * Returns the full details when known, else the public data. Guava's firstNonNull throws
   * NullPointerException if both are null.
   */
  @Nonnull
  @SuppressWarnings("ConstantConditions")
  public EntityDetailsPublicData getCurrentEntity() {
    return MoreObjects.firstNonNull(_currentEntity, _currentInvisibleEntity);
  }

  /**
   * Returns the id the app already owns if one is given. Otherwise it pre-increments the shared
   * counter, so successive calls yield "1", "2", "3".
   */
  @Nonnull
  private static String getNextWidgetId(@Nullable final String existingId) {
    return MoreObjects.firstNonNull(existingId, String.valueOf(++_idSequence));
  }

  /**
   * Entry point for the JavaScript app. With a replacement element, the panel is inserted in its
   * place in the container DOM; with null, the panel is refilled where it already sits. A known
   * existingId reuses its panel, and an unknown one gets a fresh panel that is then stored under
   * that id. Returns the widget id, or null when the type has more than one separator.
   */
  @CheckForNull
  @JsMethod
  public String replaceElementWithGWTWidget(@Nullable final Element replacement,
      final String type,
      @Nullable final String[] widgetParams,
      @Nullable final String existingId) {
    final SimplePanel panel = existingId != null ? _gwtWidgets.getOrDefault(
        existingId, new SimplePanel()) : new SimplePanel();
    if (replacement != null) {
      getContainer().addAndReplaceElement(panel, replacement);
    }
    return setGwtWidgetToPanel(panel, type, widgetParams, existingId);
  }

  @CheckForNull
  @SuppressFBWarnings(value = "SF_SWITCH_NO_DEFAULT", justification = "no default possible or known")
  private String setGwtWidgetToPanel(final SimplePanel panel, final String type,
      @Nullable final String[] widgetParams,
      @Nullable final String existingId) {
    // String.split drops trailing empty strings, so "ENTITY_TAB:" yields a single part. It is then
    // treated as a plain type that matches no case and sets no widget.
    final String[] typeParts = type.split(GWT_WIDGET_TYPE_SEPARATOR);
    final String id;
    // Plain type: the panel is registered before it is filled, so the id is valid even if no
    // handler below sets a widget.
    if (typeParts.length == 1) {
      id = getNextWidgetId(existingId);
      putWidget(id, panel);
      switch (type) {
        case ENTITY_OPTIONS:
          handleEntityOptions(panel);
          break;
        case PRINT_VIEW_ANCHOR:
          handlePrintViewAnchor(panel, widgetParams);
          break;
        default:
          break;
      }
    } else if (typeParts.length == 2) {
      final String widgetType = typeParts[0];
      id = getNextWidgetId(existingId);
      putWidget(id, panel);
      switch (widgetType) {
        case ENTITY_TAB:
          handleEntityTab(panel, typeParts[1], widgetParams);
          break;
        case ENTITY_TAB_HEADER:
          handleEntityTabHeader(panel, typeParts[1], widgetParams);
          break;
        case ENTITY_COMPONENT:
          handleEntityComponent(panel, typeParts[1], widgetParams);
          break;
        default:
          // An unknown prefix still gets an id and a placeholder label.
          panel.setWidget(new Label("Not yet..."));
      }
    } else {
      // Three or more parts produce no id and no map entry. If a replacement element was given,
      // the panel has already been inserted.
      id = null;
    }
    return id;
  }

  /**
   * Needs full details, so for a hidden entity the panel stays empty. Parameter 0 is the view
   * mode, defaulting to ICON, and parameter 1 holds optional class names.
   */
  private void handlePrintViewAnchor(final SimplePanel panel, @Nullable final String[] widgetParams) {
    if (_currentEntity == null) {
      return;
    }
    final ViewMode viewMode = getEnumParam(widgetParams, 0, ViewMode.class, ViewMode.ICON);
    final String classnames = getStringParamNullable(widgetParams, 1);
    panel.setWidget(new EntityPrintPreviewAnchor(_currentEntity.getId(),
        this._clientFactory.eventManager(), viewMode, classnames));
  }

  /**
   * Builds the breadcrumb synchronously: a link to the parent's survey overview tab, followed by
   * the create-survey label as the current item.
   */
  private void handleCreateSurveyTabHeader(final SimplePanel panel, final EntityId parentId) {
    final ReactBreadcrumbWidget.ReactBreadcrumbWidgetBuilder breadcrumb =
        new ReactBreadcrumbWidget.ReactBreadcrumbWidgetBuilder();
    breadcrumb.addItem(I18nMediator.SURVEY.surveyOverviewPage(),
        "#" + EntityOverviewHandler.token(parentId, StaticEntityTab.SURVEYS))
        .currentItem(I18nMediator.SURVEY.createASurvey());
    panel.setWidget(breadcrumb.build());
  }

  /**
   * Loads the survey first so its title can appear as the middle breadcrumb, linking to its
   * details. The panel stays empty until the response arrives, and on failure no breadcrumb is
   * set.
   */
  private void handleConfigSurveyTabHeader(final SimplePanel panel, final EntityId parentId,
      final SurveyId id) {
    this._clientFactory.surveyClientFactory().controller().getRemoteBySurveyId(id,
        new ErrorHandlingAsyncCallback<DBSurvey>() {

          @Override
          public void handleSuccess(final DBSurvey result) {
            final ReactBreadcrumbWidget.ReactBreadcrumbWidgetBuilder breadcrumb =
                new ReactBreadcrumbWidget.ReactBreadcrumbWidgetBuilder();
            breadcrumb.addItem(I18nMediator.SURVEY.surveyOverviewPage(),
                "#" + EntityOverviewHandler.token(parentId, StaticEntityTab.SURVEYS))
                .addItem(result.getTitle(), "#" + SurveyDetailsHandler.token(id, false))
                .currentItem(I18nMediator.SURVEY.editSurveyOption());
            panel.setWidget(breadcrumb.build());
          }
        });
  }

  /**
   * Takes the parent for the overview link from the loaded survey details rather than from a
   * parameter, unlike the create and config headers.
   */
  private void handleSurveyDetailsTabHeader(final SimplePanel panel, final SurveyId id) {
    this._clientFactory.surveyClientFactory().controller().getSurveyDetailsById(id,
        new ErrorHandlingAsyncCallback<SurveyDetails>() {

          @Override
          public void handleSuccess(final SurveyDetails result) {
            final ReactBreadcrumbWidget.ReactBreadcrumbWidgetBuilder breadcrumb =
                new ReactBreadcrumbWidget.ReactBreadcrumbWidgetBuilder();
            breadcrumb
                .addItem(I18nMediator.SURVEY.surveyOverviewPage(),
                    "#" + EntityOverviewHandler.token(result.getParentEntity().getId(), StaticEntityTab.SURVEYS))
                .currentItem(result.getTitle());
            panel.setWidget(breadcrumb.build());
          }
        });
  }

  /**
   * Albums whose parent is not an entity get no breadcrumb, because the overview token needs an
   * EntityId.
   */
  private void handleAlbumTabHeader(final SimplePanel panel, final AlbumId id) {
    AlbumMediator.getInstance().getAlbumById(id, new ErrorHandlingAsyncCallback<Album>() {
      @Override
      public void handleSuccess(final Album album) {
        final ReactBreadcrumbWidgetBuilder breadcrumb = new ReactBreadcrumbWidgetBuilder();
        final GlobalId parentId = album.getParentId();
        if (parentId instanceof EntityId) {
          breadcrumb
              .addItem(I18nMediator.ALBUM.albumOverviewPage(),
                  "#" + EntityOverviewHandler.token((EntityId) parentId, StaticEntityTab.ALBUMS))
              .currentItem(album.getTitle());
          panel.setWidget(breadcrumb.build());
        }
      }
    });
  }

  /**
   * Parameter layouts: create takes the parent id at 0; config takes the parent at 0 and the
   * survey at 1; survey and album take their own id at 0. Unknown subtypes show a placeholder
   * label.
   */
  private void handleEntityTabHeader(final SimplePanel panel, final String widgetType, @Nullable final String[] widgetParams) {
    switch (widgetType) {
      case CREATE_SURVEY_WIDGET_TYPE:
        handleCreateSurveyTabHeader(panel, getGlobalIdParam(widgetParams, 0));
        break;
      case CONFIG_SURVEY_WIDGET_TYPE:
        handleConfigSurveyTabHeader(panel, getGlobalIdParam(widgetParams, 0),
            getGlobalIdParam(widgetParams, 1));
        break;
      case SURVEY_WIDGET_TYPE:
        handleSurveyDetailsTabHeader(panel, getGlobalIdParam(widgetParams, 0));
        break;
      case ALBUM_WIDGET_TYPE:
        handleAlbumTabHeader(panel, getGlobalIdParam(widgetParams, 0));
        break;
      default:
        panel.setWidget(new Label("Not yet..."));
    }
  }

  /**
   * Works for hidden entities too, but only full details supply a version, so in that case the
   * presenter gets null for it.
   */
  private void handleEntityOptions(final SimplePanel panel) {
    final EntityDetailsPublicData entity = _currentEntity != null
        ? _currentEntity
        : _currentInvisibleEntity;
    if (entity != null) {
      final EntityVersionClientModel entityVersion =
          _currentEntity != null ? _currentEntity.getVersion() : null;
      // The view is attached before showOptionsForEntity fills it.
      final EntityOptionsPresenter presenter =
          _clientFactory.entityFactory()
              .entityOptionsPresenter();
      panel.setWidget(presenter.getView());
      presenter.showOptionsForEntity(entity, entityVersion);
    }
  }

  /**
   * Loads the edit model for the given edit tab, scoped to the current layout entity, and renders
   * it by passing the modify tab creator to the model as a visitor.
   */
  private void handleEntityModifyTab(final SimplePanel panel, final EditEntityHistoryTokenTabName tab) {
    final EntityId entityId = getCurrentEntity().getId();
    // Submitting with a tab name navigates to that edit tab; submitting with null returns to the
    // entity overview, as cancel always does.
    final Callback<EditEntityHistoryTokenTabName> submitCallback = tabName -> {
      final String token = tabName != null
          ? EntityEditHandler.token(_clientFactory.historyManager(), entityId, _currentEntity.getApp(), tabName)
          : EntityOverviewHandler.token(entityId);
      History.newItem(token);
    };
    final Callback<String> cancelCallback = string -> History.newItem(EntityOverviewHandler.token(entityId));
    _clientFactory.entityFactory().entityEditRemoteService().getEditModel(entityId, tab,
        EntityMediator.getInstance().getCurrentLayoutEntityId(),
        new ErrorHandlingAsyncCallback<AbstractEntityEditModel>() {
          @Override
          public void handleSuccess(final AbstractEntityEditModel editModel) {
            // The creator holds callbacks bound to entityId, so it is replaced when the entity
            // differs from the one it was built for.
            if (_modifyTabCreator == null || !_modifyTabCreator.getEntityId()
                .equals(entityId)) {
              _modifyTabCreator =
                  new EntityModifyTabContentCreator(_clientFactory, entityId,
                      submitCallback, cancelCallback);
            }
            panel.setWidget(editModel.accept(_modifyTabCreator));
          }
        });

  }

  private void putWidget(final String key, final SimplePanel panel) {
    _gwtWidgets.put(key, panel);
  }

  /**
   * Parameter 0, when present, qualifies the component type named by the subtype; an empty or null
   * parameter array passes null instead.
   */
  private void handleEntityComponent(final SimplePanel panel, final String type,
      @Nullable final String[] widgetParams) {
    if (_currentEntity == null) {
      return;
    }
    final ComponentType componentType =
        ComponentTypes.valueOf(type, widgetParams == null || widgetParams.length == 0
            ? null : widgetParams[0]);
    final ComponentModel component = _currentEntity.getComponents().get(componentType);
    // Entities without that component get no widget. Otherwise a placeholder is shown, and the
    // component factory swaps in the real widget.
    if (component != null) {
      final PlaceHolderPanel placeHolder = new PlaceHolderPanel();
      panel.setWidget(placeHolder);
      _clientFactory.componentFactory().replacePlaceHolderWithEntityComponentWidget(placeHolder,
          component, _currentEntity);
    }
  }

  /**
   * Resolution order: first the special content types, then the names of
   * EditEntityHistoryTokenTabName constants, then regular entity tabs built by _tabCreator. For a
   * hidden entity, only the first two can produce content.
   */
  private void handleEntityTab(final SimplePanel panel, final String widgetType,
                               @Nullable final String[] widgetParams) {
    if (handleEntityContentTab(panel, widgetType, widgetParams)) {
      return;
    }
    final Optional<EditEntityHistoryTokenTabName> tab =
        Enums.getIfPresent(EditEntityHistoryTokenTabName.class, widgetType);
    if (tab.isPresent()) {
      handleEntityModifyTab(panel, tab.get());
    } else if (_tabCreator != null) {
      panel.setWidget(EntityTabUtils.fromName(widgetType).accept(_tabCreator));
    }
  }

  /**
   * Parameter 0 is the wiki editor id, and the optional parameter 1 is a version to open. The
   * versions widget is built only after the editor has loaded.
   */
  private void addWikiVersionCompareWidget(final SimplePanel panel, @Nullable final String[] widgetParams) {
    final WikiEditorId wikiEditorId = getGlobalIdParam(widgetParams, 0);
    final WikiVersionId wikiVersionId = getGlobalIdParamNullable(widgetParams, 1);
    WikiEditorMediator.getInstance().getWikiEditorById(wikiEditorId, new ErrorHandlingAsyncCallback<WikiEditor>() {
      @Override
      public void handleSuccess(WikiEditor result) {
        final WikiVersionsWidget wikiVersionsWidget = new WikiVersionsWidget(JustEntityAppWidget.this._clientFactory);
        wikiVersionsWidget.setWikiEditor(result);
        if (wikiVersionId != null) {
          wikiVersionsWidget.showVersion(wikiVersionId);
        }
        panel.setWidget(wikiVersionsWidget.getView());
      }
    });
  }

  /**
   * Parameters: 0 is the parent entity, 1 an optional id passed first to the widget, and 2 an int.
   * The redirect flag comes from the host config for the current entity's type and is false when
   * that type has no config.
   */
  private void addCreateSurveyWidget(final SimplePanel panel, @Nullable final String[] widgetParams) {
    final EntityId parentId = getGlobalIdParam(widgetParams, 0);
    final ClientEntityConfig entityConfig =
        this._clientFactory.getHostPropertiesBean().getClientEntityConfig(getCurrentEntity().getType());
    final boolean redirectToSurveyOnNewMemberEnabled =
        entityConfig != null && entityConfig.isRedirectToSurveyOnNewMemberEnabled();
    final SurveyCreateOrEditWidget survey = new SurveyCreateOrEditWidget(
        getGlobalIdParamNullable(widgetParams, 1),
        parentId, getIntParam(widgetParams, 2),
        redirectToSurveyOnNewMemberEnabled, _currentPageTitleCallback,
        this._clientFactory);
    panel.setWidget(survey);
  }

  /**
   * Reads the survey id from parameter 1, matching the config header layout where parameter 0 is
   * the parent, and passes no parent id to the widget.
   */
  private void addConfigSurveyWidget(final SimplePanel panel,
      @Nullable final String[] widgetParams) {
    final SurveyId surveyId = getGlobalIdParam(widgetParams, 1);
    final ClientEntityConfig entityConfig =
        this._clientFactory.getHostPropertiesBean().getClientEntityConfig(getCurrentEntity().getType());
    final boolean redirectToSurveyOnNewMemberEnabled =
        entityConfig != null && entityConfig.isRedirectToSurveyOnNewMemberEnabled();
    final SurveyCreateOrEditWidget cfgSurvey = new SurveyCreateOrEditWidget(surveyId,
        null, getIntParam(widgetParams, 2),
        redirectToSurveyOnNewMemberEnabled, _currentPageTitleCallback,
        this._clientFactory);
    panel.setWidget(cfgSurvey);
  }

  /**
   * Loads the survey details and only then builds the widget. Parameter 0 is the survey id, and
   * the boolean and long parameters are passed in the order 1, 4, 2, 3.
   */
  private void addSurveyWidget(final SimplePanel panel, @Nullable final String[] widgetParams) {
    this._clientFactory.surveyClientFactory().controller().getSurveyDetailsById(
        getGlobalIdParam(widgetParams, 0),
        new ErrorHandlingAsyncCallback<SurveyDetails>() {

          @Override
          public void handleSuccess(final SurveyDetails result) {
            final SurveyDetailsWidget surveyDetails = new SurveyDetailsWidget(
                result, getBooleanParam(widgetParams, 1), getBooleanParam(widgetParams, 4),
                getBooleanParam(widgetParams, 2), getLongParam(widgetParams, 3),
                _currentPageTitleCallback, _clientFactory);
            surveyDetails.addStyleName("entity-tab-surveys");
            panel.setWidget(surveyDetails);
          }
        });
  }

  /**
   * Returns true when the subtype is one of the six content types, even if the content arrives
   * later: survey details and wiki versions fill the panel only after their server calls return.
   */
  private boolean handleEntityContentTab(final SimplePanel panel,
                                         final String widgetType,
                                         @Nullable final String[] widgetParams) {
    switch (widgetType) {
      case ENTITY_VERSION_COMPARE_WIDGET_TYPE:
        panel.setWidget(new EntityVersionComparePageWidget(_clientFactory, getGlobalIdParam(widgetParams, 0),
                                                           _currentPageTitleCallback));
        return true;
      case CREATE_SURVEY_WIDGET_TYPE:
        addCreateSurveyWidget(panel, widgetParams);
        return true;
      case CONFIG_SURVEY_WIDGET_TYPE:
        addConfigSurveyWidget(panel, widgetParams);
        return true;
      case SURVEY_WIDGET_TYPE:
        addSurveyWidget(panel, widgetParams);
        return true;
      case WIKI_VERSIONS_WIDGET_TYPE:
        addWikiVersionCompareWidget(panel, widgetParams);
        return true;
      case ALBUM_WIDGET_TYPE:
        // Parameter 0 is the album id and parameter 1 a flag.
        final AlbumOverviewWidget album = new AlbumOverviewWidget(
            getGlobalIdParam(widgetParams, 0), getBooleanParam(widgetParams, 1), _currentPageTitleCallback, _clientFactory);
        panel.setWidget(album);
        return true;
      default:
        return false;
    }
  }

  /**
   * Update the entity displayed by this widget.
   *
   * @param entity the new entity
   */
  public void updateEntity(final EntityDetailsPublicData entity) {
    // Switches the widget to hidden mode. The full details are dropped, so updateView clears the
    // tab creator. The current tab and search parameters are kept, and the app is always told to
    // reload.
    final EntityInfo oldEntity = MoreObjects
        .firstNonNull(_currentEntity, _currentInvisibleEntity);
    final EntityId oldId = oldEntity.getId();
    _currentEntity = null;
    _currentInvisibleEntity = entity;
    updateView(entity.getId(), oldId, _currentTab, _searchParameters, true);
  }

  /**
   * Update the entity displayed by this widget.
   *
   * @param entity                 the new entity
   * @param selectedTab            the navigation entry to select
   * @param searchParams           search parameters
   * @param currentPageTitleCallback The page title callback.
   */
  public void updateEntity(final EntityDetails entity,
                           @Nullable final SelectedTab selectedTab,
                           @Nullable final SearchParameters searchParams,
                           final PageTitleCallback currentPageTitleCallback,
                           final boolean forceUpdate) {
    // The old id is read before the fields are overwritten, so updateView can compare it.
    final EntityInfo oldEntity = MoreObjects
        .firstNonNull(_currentEntity, _currentInvisibleEntity);
    final EntityId oldId = oldEntity.getId();
    // Moving from hidden to visible forces a full update in the app, even when the id is
    // unchanged.
    final boolean visibilityChanged = _currentInvisibleEntity != null;
    _currentPageTitleCallback = currentPageTitleCallback;
    _currentEntity = entity;
    _currentInvisibleEntity = null;
    updateView(entity.getId(), oldId, selectedTab, searchParams, forceUpdate || visibilityChanged);
  }

  /**
   * Events about other entities are ignored; only the entity on display triggers a reload.
   */
  private void refreshViewForEntityId(final EntityId entityId) {
    if (getCurrentEntity().getId().equals(entityId)) {
      refreshView();
    }
  }

  /**
   * Overload for GlobalId parents; ids that are not entity ids are dropped.
   */
  private void refreshViewForEntityId(final GlobalId id) {
    if (id instanceof EntityId) {
      refreshViewForEntityId((EntityId) id);
    }
  }

  /**
   * Reloads the details by id and passes the result to updateEntity with a forced update. When the
   * server reports that the entity is no longer visible, the exception itself carries the public
   * data and switches the widget to hidden mode.
   */
  private void refreshView() {
    _clientFactory.entityFactory().controller().getDetailsById(getCurrentEntity().getId(),
        new ErrorHandlingAsyncCallback<EntityDetails>() {

          // Keeps the user on the tab they had. Only when no tab was selected does it use the
          // entity's default tab, and it returns null if there is none.
          @CheckForNull
          private SelectedTab getCurrentOrDefaultTabName(@Nonnull final EntityDetails result) {
            // try to always fall back to the previously selected tab...
            if (_currentTab != null) {
              return _currentTab;
            }
            final EntityTab defaultTab = result.getDefaultTab();
            // fall back to the entity default tab
            return defaultTab != null ? SelectedTab.create(defaultTab.getName()) : null;
          }

          @Override
          public void handleSuccess(final EntityDetails result) {
            JustEntityAppWidget.this.updateEntity(result, getCurrentOrDefaultTabName(result),
                _searchParameters, _currentPageTitleCallback, true);
          }

          @Override
          public void handleFailure(final Throwable e) {
            if (e instanceof EntityDetailsNotVisibleException) {
              // The exception object itself is used as the entity's public data; its id, type and
              // name feed updateView and the page title.
              final EntityDetailsNotVisibleException exception =
                  (EntityDetailsNotVisibleException) e;
              JustEntityAppWidget.this.updateEntity(exception);
            } else {
              // Other failures fall back to the callback's standard handling and leave the view as
              // it was.
              super.handleFailure(e);
            }
          }
        });
  }

  /**
   * Applies a new entity id, tab and search parameters. tabChanged must be computed before
   * _currentTab is replaced. Example: the same id, with the tab changed from A to B and no force,
   * only calls setSelectedTab; a new id or a forced update sets the page title and calls setEntity
   * with the new tab and layout entity.
   */
  private void updateView(final EntityId newId,
                          final EntityId oldId,
                          @Nullable final SelectedTab selectedTab,
                          @Nullable final SearchParameters searchParameters,
                          final boolean forceUpdate) {
    boolean entityChanged = !Objects.equal(newId, oldId);
    boolean tabChanged = !SelectedTab.equal(selectedTab, _currentTab);
    _currentTab = selectedTab;
    _searchParameters = searchParameters;
    // Options are rebuilt on every update, so they stay in line with the entity, tab and layout
    // entity sent to the app below.
    setEntityOptions();
    // The creator is updated in place only when the entity stayed the same and full details are
    // known; otherwise it is rebuilt, or set to null for a hidden entity.
    if (_tabCreator != null && !entityChanged && _currentEntity != null) {
      // keep it to pass correct (and cached) id of the current entity
      if (_currentEntity != null) {
        _tabCreator.setEntity(_currentEntity);
      }
      // Only non-null search parameters are forwarded to a reused creator; a new creator receives
      // them in its constructor.
      if (searchParameters != null) {
        onSearchParametersChanged(searchParameters);
      }
    } else {
      _tabCreator = _currentEntity != null ?
          new EntityTabContentCreator(_currentEntity, _clientFactory, _searchParameters) : null;
    }
    // When no app instance exists, only the Java-side state and the options are updated.
    final JavaScriptObject javascriptAppInstance = getJavascriptAppInstance();
    if (entityChanged || forceUpdate) {
      updatePageTitle();
      if (javascriptAppInstance != null) {
        setEntity(javascriptAppInstance, newId.asString(), selectedTab, getCurrentLayoutEntity());
      }
    } else if (tabChanged) {
      if (javascriptAppInstance != null) {
        setSelectedTab(javascriptAppInstance, _currentTab);
      }
    }
  }

  /**
   * Builds the title from the entity name and its type, translated through the type-specific
   * constants and messages.
   */
  private void updatePageTitle() {
    final EntityType currentEntityType = getCurrentEntity().getType();
    final String currentEntityName = getCurrentEntity().getName();
    final String translatedType = _clientFactory
        .entityFactory()
        .entityConstants(currentEntityType)
        .entity(currentEntityType);
    final String pageTitle = _clientFactory
        .entityFactory()
        .entityMessages(currentEntityType)
        .entityPageTitle(currentEntityName, translatedType);
    _clientFactory.pageTitleService().setPageTitle(pageTitle);
  }

  /**
   * Listeners are registered on every load and are paired with their removal in onUnload.
   */
  @Override
  protected void onLoad() {
    super.onLoad();
    registerEntityEventListener(_eventManagerHelper);
  }

  /**
   * Panels are detached and forgotten before the listeners are removed and before GWT detaches
   * this widget.
   */
  @Override
  protected void onUnload() {
    removeGwtWidgets();
    _eventManagerHelper.onUnloadRemoveHandlersFromManager();
    super.onUnload();
  }

  /**
   * Called by the JavaScript app when it drops an embedded widget. The panel is emptied and
   * detached, and the id is removed from the map whether or not it held a panel.
   */
  @JsMethod
  public void removeGwtWidgetById(final String id) {
    if (_gwtWidgets.isEmpty()) {
      return;
    }
    final SimplePanel panel = _gwtWidgets.get(id);
    if (panel != null) {
      panel.clear();
      panel.removeFromParent();
    }
    _gwtWidgets.remove(id);
  }

  /**
   * Empties and detaches every stored panel, then clears the map.
   */
  private void removeGwtWidgets() {
    if (_gwtWidgets.isEmpty()) {
      return;
    }
    _gwtWidgets.values().forEach(panel -> {
      if (panel != null) {
        panel.clear();
        panel.removeFromParent();
      }
    });
    _gwtWidgets.clear();
  }

  /**
   * Forwards to the tab creator, and does nothing while no creator exists, as for a hidden entity.
   */
  public void onSearchParametersChanged(final SearchParameters searchParameters) {
    if (_tabCreator != null) {
      _tabCreator.onSearchParametersChanged(searchParameters);
    }
  }

  /**
   * Optionally drops the cached overview widget for the token before handing the tab name to the
   * tab-select callback; without a callback, only the cache is cleared.
   */
  public void gotoTab(final String tab, final boolean clearCache) {
    if (clearCache) {
      invalidateWidgetCacheForHistoryToken(tab);
    }
    if (_tabSelectCallback != null) {
      _tabSelectCallback.call(tab);
    }
  }

  /**
   * The cache is invalidated before History.newItem, so the handler triggered by the new token
   * cannot reuse the stale widget.
   */
  public void gotoHistoryToken(final String tokenWithParams, final boolean clearCache) {
    if (clearCache) {
      invalidateWidgetCacheForHistoryToken(tokenWithParams);
    }
    History.newItem(tokenWithParams);
  }

  /**
   * Invalidates the cache for the widget mapped to the token. After
   * this the widget is guaranteed not to come from cache when the token is
   * later requested.
   *
   * @param tokenWithParams the history token
   */
  private void invalidateWidgetCacheForHistoryToken(final String tokenWithParams) {
    // Tokens without a handler, or handled by anything other than EntityOverviewHandler, are left
    // alone.
    HistoryTokenAndHandler tokenAndHandler =
        _clientFactory.historyManager().getTokenAndHandlerForHistoryItem(tokenWithParams);
    if (tokenAndHandler == null) {
      return;
    }
    HistoryItemHandler itemHandler = tokenAndHandler.getHandler();
    if (!(itemHandler instanceof EntityOverviewHandler)) {
      return;
    }
    EntityOverviewHandler entityHandler = (EntityOverviewHandler) itemHandler;
    EntityOverviewHandler.EntityTabWidgetContext entityTabWidgetContext = entityHandler
        .getEntityTabWidgetContext(tokenAndHandler.getToken());
    if (entityTabWidgetContext != null) {
      // Only the context resolved from this token is invalidated; other cached tabs stay.
      _clientFactory.entityFactory().invalidateEntityTabWidgetCache(entityTabWidgetContext);
    }
  }

  /**
   * Builds the title-change event up front and fires it only after the server accepts the new
   * title, then calls the optional JavaScript success function. On failure it runs the standard
   * error handling before calling the optional error function. Because this widget listens for
   * that event, a successful rename also reloads its own details while it is loaded.
   */
  public void updateEntityTitle(final String title,
                                @Nullable final JavaScriptObject onSuccess,
                                @Nullable final JavaScriptObject onError) {
    final EntityDetailsPublicData currentEntity = getCurrentEntity();
    final EntityTitleChangedEvent entityTitleChangedEvent =
        new EntityTitleChangedEvent(title, currentEntity.getType());
    _clientFactory
        .entityFactory()
        .controller()
        .updateEntityTitle(
            currentEntity.getId(), title,
            new ErrorHandlingAsyncCallback<Void>(_clientFactory) {
              @Override
              public void handleSuccess(final Void result) {
                _clientFactory.eventManager().handleEvent(entityTitleChangedEvent);
                callJsFunction(onSuccess);
              }

              @Override
              public void handleFailure(final Throwable cause) {
                super.handleFailure(cause);
                callJsFunction(onError);
              }
            });
  }

  /**
   * The layout entity id as a string for the app, or null when none is set.
   */
  @CheckForNull
  private String getCurrentLayoutEntity() {
    final EntityId layoutEntity =
        _clientFactory.entityFactory().getCurrentLayoutEntityId();
    return layoutEntity == null ? null : layoutEntity.asString();
  }

  /**
   * Returns a history token for a workstream message id string, or an empty string when the id
   * does not parse.
   */
  @Nonnull
  public String getTokenForWorkstreamItem(final String postId) {
    WorkstreamMessageId workstreamMessageId = WorkstreamMessageId.parse(postId);
    if (workstreamMessageId != null) {
      return WorkstreamMessageHandler.token(workstreamMessageId);
    }
    return "";
  }

  /**
   * Same pattern for entity ids: an overview token, or an empty string when the id does not parse.
   */
  @Nonnull
  public String getTokenForEntity(final String entityId) {
    EntityId parsedChannelId = EntityId.parse(entityId);
    if (parsedChannelId != null) {
      return EntityOverviewHandler.token(parsedChannelId);
    }
    return "";
  }

  /**
   * Calls a JavaScript function if one is given; any falsy value is ignored.
   */
  public static native void callJsFunction(@Nullable JavaScriptObject callback) /*-{
    if (callback) {
      callback();
    }
  }-*/;

  /**
   * Change of tab alone: the app keeps its entity and switches the tab.
   */
  private static native void setSelectedTab(final JavaScriptObject javascriptAppInstance,
                                            SelectedTab selectedTab) /*-{
    javascriptAppInstance.setSelectedTab(selectedTab);
  }-*/;

  /**
   * Full change: the entity, tab and layout entity are sent together.
   */
  private static native void setEntity(final JavaScriptObject javascriptAppInstance,
                                       final String entityId,
                                       final SelectedTab selectedTab,
                                       final String layoutEntityId) /*-{
    javascriptAppInstance.setEntity(entityId, selectedTab, layoutEntityId);
  }-*/;

  /**
   * Object.seal lets the app change the flag but not add or remove properties.
   */
  @Nonnull
  private static native JavaScriptObject createGwtConfig(final boolean copyAddressIconActivated) /*-{
    var config = {copyAddressIconActivated: copyAddressIconActivated};
    return Object.seal(config);
  }-*/;

  /**
   * Throws a JavaScript string when the entity feature is disabled; the constructor calls this
   * before anything else.
   */
  @Nonnull
  public static native JavaScriptObject getEntityApp() /*-{
    if ($wnd.onx.features.enabled.entity) {
      return $wnd.onx.content.entity;
    }
    throw "Not accessible";
  }-*/;

  /**
   * scrollIntoView(true) aligns the element's top with the top of the visible area; a null element
   * is ignored.
   */
  public static native void scrollElementIntoViewTopAligned(final Element element) /*-{
    if (element) {
      element.scrollIntoView(true);
    }
  }-*/;

  /**
   * Asks the global entity module for the app options, under the same feature check as
   * getEntityApp, and passes this widget so the app can call its JsMethod members.
   */
  @Nonnull
  private static native JavaScriptObject getEntityOptions(String locale, String entityId,
                                                  @Nullable SelectedTab selectedTab,
                                                  @Nullable String layoutEntityId,
                                                  JavaScriptObject gwtConfig,
                                                  JavaScriptObject createMenuApi,
                                                  GwtToJsEntityApi entityApi,
                                                  JustEntityAppWidget widget) /*-{
    if ($wnd.onx.features.enabled.entity) {
      return $wnd.onx.entity.getOptions(locale, entityId, selectedTab, layoutEntityId, gwtConfig,
                              createMenuApi, entityApi, widget);
    }
    throw "Not accessible"
  }-*/;

}
