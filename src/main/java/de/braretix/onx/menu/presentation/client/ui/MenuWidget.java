package de.braretix.onx.menu.presentation.client.ui;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;
import com.ellebex.toro.client.event.HistoryChangedEvent;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.ellebex.toro.util.client.LoggingUtil;
import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.UIObject;

import de.braretix.gwt.requestcollect.client.AbstractRequestBundler;
import de.braretix.gwt.requestcollect.client.RequestCollector;
import de.braretix.onx.authorization.presentation.client.LoginManager;
import de.braretix.onx.calendar.presentation.client.ui.CalendarViewDialogBox;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.CreateEntityButtonWidget;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.container.presentation.client.EntityChangedEvent;
import de.braretix.onx.container.presentation.client.EntityDeletedOrMemberRoleChangedEvent;
import de.braretix.onx.container.presentation.client.EntityDetailsNotVisibleEvent;
import de.braretix.onx.container.presentation.client.EntityTitleChangedEvent;
import de.braretix.onx.container.presentation.client.MyEntitySubscriptionsChangedEvent;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MenuCreateEntityInfo;
import de.braretix.onx.menu.presentation.client.model.MenuState;
import de.braretix.onx.menu.presentation.client.model.ToggleLeftMenuStateClientEvent;
import de.braretix.onx.searchnew.presentation.client.SearchBacklinkTokenUpdateEvent;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacetParameters;

import java.util.Date;
import java.util.function.Consumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MenuWidget extends FlowPanel {

  private static final String ACTION_STYLENAME = "leftmenu-title-action";
  private final ClientFactory _clientFactory;
  private final RefreshTeaserTrigger _teaserRefreshTrigger;
  private final MenuPanel _pageMenuContent;
  private final MenuDrawerControlWidget _menuSliderWidget;
  private final MenuToggleButton _pageMenuToggleButton;
  private final MenuToggleButton _wikiMenuToggleButton;
  private final Element _connectElement;
  private FlowPanel _pageLeftMenu;
  private MenuState _state;
  private MenuWidget.MenuType _currentMenuType;
  private EventManager.EventManagerHelper _eventManagerHelper;
  private EventManager.EventManagerHelper _loadEventManagerHelper;
  private ReactSearchLeftMenuWidget _searchLeftMenu;
  private String _searchBacklinkToken;

  public MenuWidget(@Nullable final Element connectElement,
                    final ClientFactory clientFactory) {
    _clientFactory = clientFactory;
    _menuSliderWidget = new MenuDrawerControlWidget(clientFactory);
    _connectElement = connectElement;
    _pageMenuToggleButton = new MenuToggleButton(_clientFactory);
    _wikiMenuToggleButton = new MenuToggleButton(_clientFactory);
    // This has to run after both toggle buttons exist, because it sets their titles; an OPEN state
    // also puts "left-menu-open" on the connect element.
    updateMenuState(MenuState.OPEN);
    _pageMenuContent = new MenuPanel(clientFactory);

    // This is created last, but onLoad and refreshTeasers dereference it; the null check below can
    // never be true for this final field.
    _teaserRefreshTrigger = new BundledRequestRefreshTeaserTrigger();
  }


  @Override
  protected void onAttach() {
    super.onAttach();
    // The helper is stored so onDetach can remove the same listeners; a detach without an earlier
    // attach would fail on null.
    _eventManagerHelper = _clientFactory.eventManager().helper();

    _eventManagerHelper.registerListener(HistoryChangedEvent.class,
            e -> setMenuToPanel());

    _eventManagerHelper.registerListener(
            SearchBacklinkTokenUpdateEvent.class, e -> {
              // The token is kept even when the search menu does not exist yet, so the search menu
              // gets it when it is created later.
              _searchBacklinkToken = e.getBacklinkToken();
              if (_searchLeftMenu != null) {
                _searchLeftMenu.updateBacklinkToken(_searchBacklinkToken);
              }
            });

  }

  @Override
  protected void onDetach() {
    super.onDetach();
    _eventManagerHelper.onUnloadRemoveHandlersFromManager();
  }

  @Nonnull
  private FlowPanel createLeftMenu() {
    final FlowPanel leftMenu = new FlowPanel();

    leftMenu.addStyleName("leftmenu");
    leftMenu.addStyleName("app-bg-color");

    final FlowPanel titleWidget = new FlowPanel();
    titleWidget.addStyleName("leftmenu-title");
    leftMenu.add(titleWidget);

    final FlowPanel menuItems = new FlowPanel();
    menuItems.addStyleName("leftmenu-items");
    leftMenu.add(menuItems);
    menuItems.add(_pageMenuContent);

    final boolean calendarAdded = addCalendarAction(titleWidget);

    titleWidget.add(_pageMenuToggleButton);

    // The create button goes in after the calendar icon and the toggle button. With the calendar
    // the titles read calendar, toggle, create, so the index is 2; without it, toggle, create, so
    // the index is 1. The insert happens later, in the async callback.
    addCreateEntityAction(titleWidget, (calendarAdded ? 2 : 1),
            _clientFactory.menuFactory()
                    .remoteService()::getPageMenuCreateEntityInfo);

    return leftMenu;
  }

  private void setMenuToPanel() {
    final HistoryTokenState tokenState =
            _clientFactory.historyManager().getCurrentHistoryTokenState();

    // The search menu is shown only for a SEARCH_TEXT token; any other token, or no token state at
    // all, falls back to the page menu.
    if (tokenState != null && tokenState.getTokenIdAndParams().getTokenId() ==
            HistoryToken.SEARCH_TEXT) {
      setSearchMenuToPanel();
    } else {
      setAppDependentMenuToPanel(MenuType.PAGE_MENU);
    }

  }

  private void setAppDependentMenuToPanel(final MenuType menuType) {
    if (_currentMenuType == menuType) {
      return;
    }
    // A refresh is needed only when switching away from an earlier menu, not on the first display.
    final boolean refreshNeeded = _currentMenuType != null;

    final FlowPanel menu = getOrCreatePageMenu();

    // The widget is cleared and rebuilt, so the page menu and drawer control are re-added in this
    // fixed order each switch; the page menu itself is built once and reused.
    this.clear();
    this.add(menu);
    this.add(_menuSliderWidget);

    _currentMenuType = menuType;
    toggleLeftMenuCssClasses(_state);
    if (refreshNeeded && _teaserRefreshTrigger != null) {
      _teaserRefreshTrigger.refreshTeasers();
    }
  }

  @Nonnull
  private FlowPanel getOrCreatePageMenu() {
    if (_pageLeftMenu == null) {
      _pageLeftMenu = createLeftMenu();
    }

    return _pageLeftMenu;
  }

  private void setSearchMenuToPanel() {
    if (_currentMenuType == MenuType.SEARCH_MENU) {
      return;
    }

    if (_searchLeftMenu == null) {
      _searchLeftMenu =
              new ReactSearchLeftMenuWidget(_clientFactory, _searchBacklinkToken);
    }

    this.clear();
    this.add(_searchLeftMenu);
    _currentMenuType = MenuType.SEARCH_MENU;
    // Passing null removes all three left-menu classes, so the search layout does not inherit the
    // collapsed, drawer or open styling.
    toggleLeftMenuCssClasses(null);
  }

  private boolean addCalendarAction(final FlowPanel titleWidget) {
    // add the calendar action for headerCalendarEntityType (if enabled) at first position - implicitly before other actions by appending
    if (!HostPropertiesMediator.getHostPropertiesBean()
            .isHeaderCalendarIconEnabled()) {
      return false;
    }

    final EntityType entityType =
            HostPropertiesMediator.getHostPropertiesBean()
                    .getHeaderCalendarEntityType();
    final boolean creatingAllowed =
            LoginManagerImpl.getInstance().may(Actions.entityCreate(entityType));

    final SearchParameters searchParameters = new SearchParameters(null,
            FilterTypes.getByEntityType(entityType),
            SearchContext.MY_CONTENT,
            null,
            null,
            SortType.TIME_ASCENDING, null,
            SearchProviderId.JUCO_ID, StaticSearchFacetParameters.DEFAULT_FACETS);

    final FocusPanel calendarPanel = new FocusPanel();
    calendarPanel.add(new Icon(IconType.CALENDAR));
    calendarPanel.setTitle(
            I18nMediator.getEntityConstantsByEntityType(entityType).monthViewLink());

    calendarPanel.addStyleName(ACTION_STYLENAME);
    calendarPanel.addClickHandler(e -> CalendarViewDialogBox.
            showCalendarViewDialogBox(_clientFactory, creatingAllowed,
                    searchParameters, new Date(), entityType, true));

    titleWidget.add(calendarPanel);
    return true;}

  private void updateMenuState(final MenuState targetState) {
    _state = targetState;
    toggleLeftMenuCssClasses(_state);
    final BasicConstants basicConstants = _clientFactory.localizedMessages()
            .basicConstants();
    final String buttonTitle = _state == MenuState.OPEN ?
            basicConstants.hideMenu() :
            basicConstants.showMenu();

    _pageMenuToggleButton.setTitle(buttonTitle);
    _wikiMenuToggleButton.setTitle(buttonTitle);
  }

  private void toggleLeftMenuCssClasses(@Nullable final MenuState state) {
    if (_connectElement != null) {
      UIObject.setStyleName(_connectElement, "left-menu-collapsed",
              MenuState.COLLAPSED.equals(state));
      UIObject.setStyleName(_connectElement, "left-menu-drawer",
              MenuState.DRAWER.equals(state));
      UIObject.setStyleName(_connectElement, "left-menu-open",
              MenuState.OPEN.equals(state));
    }
  }

  private void handleToggleLeftMenuState(
          final ToggleLeftMenuStateClientEvent event) {
    switch (event) {
      case OPEN_MENU:
      case COLLAPSE_MENU:
      case OPEN_DRAWER:
        updateMenuState(event.getTargetState());
        break;
      case COLLAPSE_DRAWER:
        // The drawer is collapsed only while it is open; otherwise this event would override an
        // OPEN or COLLAPSED state.
        if(MenuState.DRAWER.equals(_state)) {
          updateMenuState(event.getTargetState());
        }
        break;
      // Any other event value is ignored.
      default:
    }
  }

  private void addCreateEntityAction(final FlowPanel titleWidget,
                                     final int beforeIndex,
                                     final Consumer<AsyncCallback<MenuCreateEntityInfo>> loader) {
    loader.accept(new AsyncCallback<MenuCreateEntityInfo>() {
      @Override
      public void onSuccess(final MenuCreateEntityInfo result) {
        // With nothing to create, no button is added and the title keeps only its other actions.
        if (result.isEmpty()) {
          return;
        }

        final CreateEntityButtonWidget createEntityButton =
                new CreateEntityButtonWidget(
                        result.getAllowedEntityTypes(),
                        result.getDefaultEntityId(),
                        _clientFactory);

        createEntityButton.addStyleName(ACTION_STYLENAME);
        titleWidget.insert(createEntityButton, beforeIndex);
      }

      @Override
      public void onFailure(final Throwable e) {
        LoggingUtil.error(this, "Error loading entity types to create from " +
                "left menu", e);
      }
    });
  }

  @CheckForNull
  private MenuPanel getCurrentMenuPanel() {
    // This returns null if it is called before any menu is set; the listeners that call it can
    // fire before the first HistoryChangedEvent.
    if (_currentMenuType == null) {
      return null;
    }
    switch (_currentMenuType) {
      case PAGE_MENU:
        return _pageMenuContent;
      case SEARCH_MENU:
        return null;
      // A search menu has no MenuPanel, so entity events are not handled while it is shown.
      default:
        return null;
    }
  }

  @Override
  protected void onLoad() {
    _loadEventManagerHelper = _clientFactory.eventManager().helper();
    _loadEventManagerHelper
            .registerListener(EntityDeletedOrMemberRoleChangedEvent.class,
                    e -> refreshMenu(e.getEntityType()))
            .registerListener(EntityTitleChangedEvent.class,
                    e -> refreshMenu(e.getEntityType()))
            .registerListener(EntityChangedEvent.class,
                    (event) -> {
                      refreshMenu(event.getEntityType());
                    })
            .registerListener(MyEntitySubscriptionsChangedEvent.class,
                    e -> refreshMenu(e.getEntityType()))
            .registerListener(EntityDetailsNotVisibleEvent.class, e -> {
              final MenuPanel currentMenuPanel = getCurrentMenuPanel();
              if (currentMenuPanel != null) {
                currentMenuPanel.removeEntityLinks(e.getEntityId());
              }
            })
            .registerListener(ToggleLeftMenuStateClientEvent.class,
                    this::handleToggleLeftMenuState);

    _teaserRefreshTrigger.onLoad();
    super.onLoad();
  }

  private void refreshMenu(@Nullable final EntityType entityType) {
    final MenuPanel currentMenuPanel = getCurrentMenuPanel();
    if (currentMenuPanel == null) {
      return;
    }
    // A known type refreshes only that type's teasers; without one, the refresh goes through the
    // bundler so repeated calls are merged.
    if (entityType != null) {
      currentMenuPanel.refreshTeasersForEntityType(entityType);
    } else {
      _teaserRefreshTrigger.refreshTeasers();
    }
  }

  @Override
  protected void onUnload() {
    _loadEventManagerHelper
            .onUnloadRemoveHandlersFromManager();
    _teaserRefreshTrigger.onUnload();
    super.onUnload();
  }

  public enum MenuType {
    PAGE_MENU,
    SEARCH_MENU,
    ;}

  private interface RefreshTeaserTrigger {

    void refreshTeasers();

    void onUnload();

    void onLoad();
  }

  /**
   * Bundles teaser refreshes through the RequestCollector, so many calls to refreshTeasers lead to
   * one refreshAllTeasers per bundle.
   */
  @ParametersAreNonnullByDefault
  private final class BundledRequestRefreshTeaserTrigger extends
          AbstractRequestBundler implements RefreshTeaserTrigger,
          LoginManager.LoginCallback {

    @Override
    public void refreshTeasers() {
      call();
    }

    @Override
    protected void bundleRequestInternal() {
      final MenuPanel currentMenuPanel = getCurrentMenuPanel();
      if (currentMenuPanel != null) {
        currentMenuPanel.refreshAllTeasers();
      }
    }

    @Override
    public void onLoad() {
      RequestCollector.INSTANCE.registerBundler(this);
      // Either login outcome triggers a refresh, so teasers load once after the login state is
      // known.
      LoginManagerImpl.getInstance().isLoggedIn(this);
    }

    @Override
    public void onUnload() {
      RequestCollector.INSTANCE.unregisterBundler(this);
    }

    @Override
    public void isLoggedIn(final PersonId personId) {
      refreshTeasers();
    }

    @Override
    public void isNotLoggedIn() {
      refreshTeasers();
    }

  }
}
