/*
 * Builds and hands out the client-side ClientFactory as a single enum constant whose instance
 * initializer creates every feature sub-factory and shared helper once; plain getters then return
 * those stored objects. Most sub-factories are given the enum itself, so they can reach sibling
 * factories and helpers through the same ClientFactory interface. A second group of methods stores
 * nothing and forwards each call to a process-wide static or singleton from GWT or the toro
 * libraries, such as the scheduler, logger, locale, login manager and request collector. The
 * person-settings RPC proxy is the only member built lazily, on first request, and timer() builds
 * a fresh GwtTimer on every call.
 */
package de.braretix.onx.common.presentation.client;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;
import com.ellebex.toro.client.event.GlobalEventManager;
import com.ellebex.toro.client.mediator.HistoryManager;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.gwt.requestcollect.client.RequestCollector;
import de.braretix.gwt.requestcollect.client.RequestCollectorControl;
import de.braretix.gwt.user.client.TimerCallback;
import de.braretix.gwt.user.client.TimerControl;
import de.braretix.gwt.user.client.impl.GwtTimer;
import de.braretix.onx.administration.presentation.client.AdministrationClientFactory;
import de.braretix.onx.administration.presentation.client.AdministrationClientFactoryImpl;
import de.braretix.onx.authorization.presentation.client.LoginManager;
import de.braretix.onx.calendar.presentation.client.CalendarClientFactory;
import de.braretix.onx.calendar.presentation.client.CalendarClientFactoryImpl;
import de.braretix.onx.comments.presentation.client.CommentClientFactory;
import de.braretix.onx.comments.presentation.client.CommentClientFactoryImpl;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.CommonClientFactory;
import de.braretix.onx.common.presentation.client.ui.ComponentClientFactory;
import de.braretix.onx.common.presentation.client.ui.PopupHelper;
import de.braretix.onx.common.presentation.client.ui.editor.EditorClientFactory;
import de.braretix.onx.common.presentation.client.ui.editor.impl.EditorClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.impl.CommonClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.overlaynotifications.OverlayNotificationClientFactory;
import de.braretix.onx.common.presentation.client.ui.overlaynotifications.OverlayNotificationClientFactoryImpl;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.common.shared.model.HostPropertiesBean;
import de.braretix.onx.container.presentation.client.EntityClientFactory;
import de.braretix.onx.container.presentation.client.EntityClientFactoryImpl;
import de.braretix.onx.container.presentation.client.EntityMemberClientFactory;
import de.braretix.onx.container.presentation.client.EntityMemberClientFactoryImpl;
import de.braretix.onx.container.presentation.client.EntityRecommendationClientFactory;
import de.braretix.onx.container.presentation.client.EntityRecommendationClientFactoryImpl;
import de.braretix.onx.container.presentation.client.EntityVersionClientFactory;
import de.braretix.onx.container.presentation.client.EntityVersionClientFactoryImpl;
import de.braretix.onx.container.presentation.client.ui.EntityTabClientFactory;
import de.braretix.onx.container.presentation.client.ui.EntityTabClientFactoryImpl;
import de.braretix.onx.container.presentation.client.ui.design.ThemeClientFactory;
import de.braretix.onx.container.presentation.client.ui.design.ThemeClientFactoryImpl;
import de.braretix.onx.contentbuttons.presentation.client.ContentButtonsClientFactory;
import de.braretix.onx.contentbuttons.presentation.client.impl.ContentButtonsClientFactoryImpl;
import de.braretix.onx.drive.presentation.client.DriveClientFactory;
import de.braretix.onx.drive.presentation.client.DriveClientFactoryImpl;
import de.braretix.onx.hierarchy.presentation.client.HierarchyClientFactory;
import de.braretix.onx.hierarchy.presentation.client.impl.HierarchyClientFactoryImpl;
import de.braretix.onx.license.presentation.client.LicenseClientFactory;
import de.braretix.onx.license.presentation.client.LicenseClientFactoryImpl;
import de.braretix.onx.like.presentation.client.ui.LikeClientFactory;
import de.braretix.onx.like.presentation.client.ui.LikeClientFactoryImpl;
import de.braretix.onx.logging.client.ClientLogger;
import de.braretix.onx.logging.client.ClientLoggerImpl;
import de.braretix.onx.menu.presentation.client.MenuClientFactory;
import de.braretix.onx.menu.presentation.client.impl.MenuClientFactoryImpl;
import de.braretix.onx.multiwiki.presentation.client.MultiWikiClientFactory;
import de.braretix.onx.multiwiki.presentation.client.MultiWikiClientFactoryImpl;
import de.braretix.onx.person.presentation.client.PersonClientFactory;
import de.braretix.onx.person.presentation.client.PersonClientFactoryImpl;
import de.braretix.onx.person.presentation.shared.PersonSettingsController;
import de.braretix.onx.person.presentation.shared.PersonSettingsControllerAsync;
import de.braretix.onx.polling.presentation.client.PollingClientFactory;
import de.braretix.onx.polling.presentation.client.PollingClientFactoryImpl;
import de.braretix.onx.searchnew.presentation.client.SearchClientFactory;
import de.braretix.onx.searchnew.presentation.client.SearchClientFactoryImpl;
import de.braretix.onx.survey.presentation.client.SurveyClientFactory;
import de.braretix.onx.survey.presentation.client.SurveyClientFactoryImpl;
import de.braretix.onx.topnews.presentation.client.TopNewsClientFactory;
import de.braretix.onx.topnews.presentation.client.impl.TopNewsClientFactoryImpl;
import de.braretix.onx.visibility.presentation.client.VisibilityClientFactory;
import de.braretix.onx.visibility.presentation.client.VisibilityClientFactoryImpl;
import de.braretix.onx.wikieditor.presentation.client.WikiEditorClientFactory;
import de.braretix.onx.wikieditor.presentation.client.WikiEditorClientFactoryImpl;

/**
 * This is a central place for ClientFactorys and other Central Components on
 * Client side.
 */
public enum ClientFactoryImpl implements ClientFactory {

  /**
   * The single constant. It is created once when the enum class initializes, and creating it runs
   * the field initializers and then the instance block below.
   */
  @Deprecated
  INSTANCE;

  /**
   * The field initializer runs before the instance block because it appears earlier in the text.
   * The event manager is therefore already set when the sub-factories built in the block receive
   * this.
   */
  private final EventManager _eventManager = new EventManager();

  private final ComponentClientFactory _componentFactory;

  private final MultiWikiClientFactory _multiWikiFactory;

  private final EntityClientFactory _entityFactory;

  private final EntityVersionClientFactory _entityVersionFactory;

  private final SearchClientFactory _searchFactory;

  private final HierarchyClientFactory _hierarchyClientFactory;

  private final AdministrationClientFactory _administrationClientFactory;

  private final MenuClientFactory _menuClientFactory;

  private final WikiEditorClientFactory _wikiEditorClientFactory;

  private final VisibilityClientFactory _visibilityClientFactory;

  private final LicenseClientFactory _licenseClientFactory;

  private final EntityRecommendationClientFactory _entityRecommendationClientFactory;

  /**
   * Returned by personClientFactory(); the field name and the getter name differ, but both refer
   * to the same PersonClientFactoryImpl.
   */
  private final PersonClientFactory _friendsClientFactory;

  private final HeaderClientFactory _headerClientFactory;

  private final CommonClientFactory _commonClientFactory;

  private final ThemeClientFactory _themeClientFactory;

  private final OverlayNotificationClientFactory _overlayNotificationClientFactory;

  private final LikeClientFactory _likeClientFactory;

  private final PageTitleService _pageTitleService;

  private final PopupHelper _popupHelper;

  private final SurveyClientFactory _surveyClientFactory;

  private final EntityTabClientFactory _entityTabClientFactory;

  private final DateFormatter _dateFormatter;

  private final HistoryManager _historyManager;

  private final EditorClientFactory _editorClientFactory;

  private final PollingClientFactory _pollingClientFactory;

  private final EntityMemberClientFactory _entityMemberClientFactory;

  private final CalendarClientFactory _calendarClientFactory;

  private final CommentClientFactory _commentClientFactory;

  private final DriveClientFactory _driveClientFactory;

  private final ContentButtonsClientFactory _contentButtonsClientFactory;

  private final TopNewsClientFactory _topNewsClientFactory;

  private final UserInfo _userInfo;

  /**
   * Not final. It stays null until personSettingsController() is first called and then holds that
   * one proxy for the rest of the page's life.
   */
  private PersonSettingsControllerAsync _personSettingsController;

  {
    // Runs once while INSTANCE is constructed, and Java requires every final field below to be
    // assigned exactly once here. Constructors that receive this get the enum before the block has
    // finished. If such a constructor calls a getter whose field is assigned further down
    // (topNewsClientFactory(), for example, is set last), that getter returns null. Keep this in
    // mind when reordering these lines or adding getter calls to the constructors.
    _componentFactory = new ComponentClientFactory(this);
    _multiWikiFactory = new MultiWikiClientFactoryImpl(this);
    _entityFactory = new EntityClientFactoryImpl(this);
    _entityVersionFactory = new EntityVersionClientFactoryImpl(this);
    _commonClientFactory = new CommonClientFactoryImpl();
    _hierarchyClientFactory = new HierarchyClientFactoryImpl(this);
    _administrationClientFactory = new AdministrationClientFactoryImpl();
    _wikiEditorClientFactory = new WikiEditorClientFactoryImpl(this);
    _visibilityClientFactory = new VisibilityClientFactoryImpl();
    _licenseClientFactory = new LicenseClientFactoryImpl();
    _entityRecommendationClientFactory = new EntityRecommendationClientFactoryImpl();
    _friendsClientFactory = new PersonClientFactoryImpl();
    _menuClientFactory = new MenuClientFactoryImpl(this);
    _headerClientFactory = new HeaderClientFactoryImpl(this);
    _themeClientFactory = new ThemeClientFactoryImpl();
    _overlayNotificationClientFactory = new OverlayNotificationClientFactoryImpl();
    _likeClientFactory = new LikeClientFactoryImpl(this);
    _pageTitleService = new PageTitleServiceImpl();
    // localizedMessages() reads the static I18nMediator.LOCALIZED_MESSAGES, not an instance field,
    // so it already returns the shared messages in the middle of construction. It is the only
    // getter called inside this block.
    _popupHelper = new PopupHelper(localizedMessages());
    _surveyClientFactory = new SurveyClientFactoryImpl(this);
    _userInfo = new UserInfoImpl();
    _entityTabClientFactory = new EntityTabClientFactoryImpl(this);
    _dateFormatter = new ClientDateFormatter();
    // HistoryManager also receives the partly built factory. At this point the editor, polling,
    // entity member, calendar, comment, search, drive, content-buttons and top-news fields are
    // still unassigned.
    _historyManager = new HistoryManager(this);
    _editorClientFactory = new EditorClientFactoryImpl(this);
    _pollingClientFactory = new PollingClientFactoryImpl();
    _entityMemberClientFactory = new EntityMemberClientFactoryImpl();
    _calendarClientFactory = new CalendarClientFactoryImpl(this);
    _commentClientFactory = new CommentClientFactoryImpl(this);
    // _searchFactory is declared near the top but assigned only here. A constructor that runs
    // earlier in the block, such as MultiWikiClientFactoryImpl or EntityClientFactoryImpl, would
    // get null from searchFactory().
    _searchFactory = new SearchClientFactoryImpl(this);
    _driveClientFactory = new DriveClientFactoryImpl(this);
    _contentButtonsClientFactory = new ContentButtonsClientFactoryImpl(this);
    _topNewsClientFactory = new TopNewsClientFactoryImpl();
  }

  /**
   * This getter and the other plain getters below return the object built in the initializer, so
   * every caller shares the same instance for the page's lifetime.
   */
  @Override
  public ComponentClientFactory componentFactory() {
    return _componentFactory;
  }

  @Override
  public MultiWikiClientFactory multiWikiFactory() {
    return _multiWikiFactory;
  }

  @Override
  public EntityClientFactory entityFactory() {
    return _entityFactory;
  }

  @Override
  public EntityVersionClientFactory entityVersionFactory() {
    return _entityVersionFactory;
  }

  @Override
  public SearchClientFactory searchFactory() {
    return _searchFactory;
  }

  @Override
  public HierarchyClientFactory hierarchyClientFactory() {
    return _hierarchyClientFactory;
  }

  @Override
  public AdministrationClientFactory administrationClientFactory() {
    return _administrationClientFactory;
  }

  @Override
  public MenuClientFactory menuFactory() {
    return _menuClientFactory;
  }

  @Override
  public WikiEditorClientFactory wikiEditorClientFactory() {
    return _wikiEditorClientFactory;
  }

  @Override
  public VisibilityClientFactory visibilityClientFactory() {
    return _visibilityClientFactory;
  }

  @Override
  public LicenseClientFactory licenseClientFactory() {
    return _licenseClientFactory;
  }

  @Override
  public EntityRecommendationClientFactory entityRecommendationClientFactory() {
    return _entityRecommendationClientFactory;
  }

  @Override
  public PersonClientFactory personClientFactory() {
    return _friendsClientFactory;
  }

  @Override
  public HeaderClientFactory headerClientFactory() {
    return _headerClientFactory;
  }

  @Override
  public ThemeClientFactory themeClientFactory() {
    return _themeClientFactory;
  }

  @Override
  public LikeClientFactory likeClientFactory() {
    return _likeClientFactory;
  }

  @Override
  public OverlayNotificationClientFactory overlayNotificationClientFactory() {
    return _overlayNotificationClientFactory;
  }

  /**
   * Returns the one EventManager created by the field initializer; no other EventManager is
   * created in this class.
   */
  @Override
  public EventManager eventManager() {
    return _eventManager;
  }

  /**
   * Nothing is stored here: each call returns whatever I18nMediator.LOCALIZED_MESSAGES holds at
   * that moment.
   */
  @Override
  public LocalizedMessages localizedMessages() {
    return I18nMediator.LOCALIZED_MESSAGES;
  }

  @Override
  public PageTitleService pageTitleService() {
    return _pageTitleService;
  }

  @Override
  public EditorClientFactory editorClientFactory() {
    return _editorClientFactory;
  }

  @Override
  public PopupHelper popupHelper() {
    return _popupHelper;
  }

  @Override
  public CommonClientFactory commonClientFactory() {
    return _commonClientFactory;
  }

  /**
   * Forwards to the ClientLoggerImpl singleton; this factory creates no logger of its own.
   */
  @Override
  public ClientLogger clientLogger() {
    return ClientLoggerImpl.INSTANCE;
  }

  /**
   * Read from HostPropertiesMediator on every call rather than cached in a field.
   */
  @Override
  public HostPropertiesBean getHostPropertiesBean() {
    return HostPropertiesMediator.getHostPropertiesBean();
  }

  /**
   * Returns the UserInfoImpl built in the initializer, exposed under the name getLoginInfo.
   */
  @Override
  public UserInfo getLoginInfo() {
    return _userInfo;
  }

  /**
   * Builds the proxy on the first call. GWT.create produces the async implementation of
   * PersonSettingsController through deferred binding, and UrlUtil.setRemoteServiceUrl receives
   * that proxy together with the path /personsettings. Later calls skip both steps and return the
   * same proxy. Browser JavaScript runs on a single thread, so two callers cannot both see null
   * and each create a proxy.
   */
  @Override
  public PersonSettingsControllerAsync personSettingsController() {
    if (_personSettingsController == null) {
      _personSettingsController = GWT.create(PersonSettingsController.class);
      // Placed inside the null check, so the path is set exactly once and before any caller
      // receives the proxy.
      UrlUtil.setRemoteServiceUrl(_personSettingsController, "/personsettings");
    }
    return _personSettingsController;
  }

  @Override
  public SurveyClientFactory surveyClientFactory() {
    return _surveyClientFactory;
  }

  @Override
  public EntityTabClientFactory entityTabClientFactory() {
    return _entityTabClientFactory;
  }

  @Override
  public DateFormatter dateFormatter() {
    return _dateFormatter;
  }

  /**
   * Registers the handler directly on the browser window through GWT's Window.addResizeHandler.
   * Calling removeHandler() on the returned registration stops the events.
   */
  @Override
  public HandlerRegistration addWindowResizeHandler(final ResizeHandler handler) {
    return Window.addResizeHandler(handler);
  }

  /**
   * Looks up LoginManagerImpl.getInstance() on each call instead of holding a reference.
   */
  @Override
  public LoginManager loginManager() {
    return LoginManagerImpl.getInstance();
  }

  @Override
  public HistoryManager historyManager() {
    return _historyManager;
  }

  @Override
  public PollingClientFactory pollingClientFactory() {
    return _pollingClientFactory;
  }

  /**
   * Wraps the callback in a new GwtTimer each time, so repeated calls with the same callback yield
   * separate timer objects.
   */
  @Override
  public TimerControl timer(final TimerCallback timer) {
    return new GwtTimer(timer);
  }

  /**
   * Returns the shared RequestCollector.INSTANCE, typed as its RequestCollectorControl interface.
   */
  @Override
  public RequestCollectorControl requestCollector() {
    return RequestCollector.INSTANCE;
  }

  @Override
  public EntityMemberClientFactory entityMemberClientFactory() {
    return _entityMemberClientFactory;
  }

  @Override
  public CalendarClientFactory calendarClientFactory() {
    return _calendarClientFactory;
  }

  /**
   * Forwards to GWT's global Scheduler.get().
   */
  @Override
  public Scheduler scheduler() {
    return Scheduler.get();
  }

  @Override
  public CommentClientFactory commentClientFactory() {
    return _commentClientFactory;
  }

  /**
   * Queries LocaleInfo on each call rather than storing the locale name.
   */
  @Override
  public String getCurrentLocale() {
    return LocaleInfo.getCurrentLocaleName();
  }

  @Override
  public DriveClientFactory driveFactory() {
    return _driveClientFactory;
  }

  @Override
  public ContentButtonsClientFactory contentButtonsClientFactory() {
    return _contentButtonsClientFactory;
  }

  @Override
  public TopNewsClientFactory topNewsClientFactory() {
    return _topNewsClientFactory;
  }

  /**
   * Forwards to the GlobalEventManager singleton, which is separate from the per-factory
   * EventManager returned by eventManager().
   */
  @Override
  public GlobalEventManager getGlobalEventManager() {
    return GlobalEventManager.getInstance();
  }
}
