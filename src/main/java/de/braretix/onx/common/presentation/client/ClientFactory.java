/*
 * Central service locator for the client: one object hands out the factories of many feature
 * modules together with shared services such as the event managers, logger, history, scheduler,
 * timers, request collector and login data. Code asks it for what it needs instead of building
 * these objects itself. The package-level nonnull default and the Nonnull mark on each accessor
 * declare that no parameter is null and that no method returns null.
 */
package de.braretix.onx.common.presentation.client;

import com.ellebex.toro.client.event.GlobalEventManager;
import com.ellebex.toro.client.mediator.HistoryManager;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;

import de.braretix.gwt.requestcollect.client.RequestCollectorControl;
import de.braretix.gwt.user.client.TimerCallback;
import de.braretix.gwt.user.client.TimerControl;
import de.braretix.onx.administration.presentation.client.AdministrationClientFactory;
import de.braretix.onx.authorization.presentation.client.LoginManager;
import de.braretix.onx.calendar.presentation.client.CalendarClientFactory;
import de.braretix.onx.comments.presentation.client.CommentClientFactory;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.CommonClientFactory;
import de.braretix.onx.common.presentation.client.ui.ComponentClientFactory;
import de.braretix.onx.common.presentation.client.ui.PopupHelper;
import de.braretix.onx.common.presentation.client.ui.editor.EditorClientFactory;
import de.braretix.onx.common.presentation.client.ui.overlaynotifications.OverlayNotificationClientFactory;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.common.shared.model.HostPropertiesBean;
import de.braretix.onx.container.presentation.client.EntityClientFactory;
import de.braretix.onx.container.presentation.client.EntityMemberClientFactory;
import de.braretix.onx.container.presentation.client.EntityRecommendationClientFactory;
import de.braretix.onx.container.presentation.client.EntityVersionClientFactory;
import de.braretix.onx.container.presentation.client.ui.EntityTabClientFactory;
import de.braretix.onx.container.presentation.client.ui.design.ThemeClientFactory;
import de.braretix.onx.contentbuttons.presentation.client.ContentButtonsClientFactory;
import de.braretix.onx.drive.presentation.client.DriveClientFactory;
import de.braretix.onx.hierarchy.presentation.client.HierarchyClientFactory;
import de.braretix.onx.license.presentation.client.LicenseClientFactory;
import de.braretix.onx.like.presentation.client.ui.LikeClientFactory;
import de.braretix.onx.logging.client.ClientLogger;
import de.braretix.onx.menu.presentation.client.MenuClientFactory;
import de.braretix.onx.multiwiki.presentation.client.MultiWikiClientFactory;
import de.braretix.onx.person.presentation.client.PersonClientFactory;
import de.braretix.onx.person.presentation.shared.PersonSettingsControllerAsync;
import de.braretix.onx.polling.presentation.client.PollingClientFactory;
import de.braretix.onx.searchnew.presentation.client.SearchClientFactory;
import de.braretix.onx.survey.presentation.client.SurveyClientFactory;
import de.braretix.onx.topnews.presentation.client.TopNewsClientFactory;
import de.braretix.onx.visibility.presentation.client.VisibilityClientFactory;
import de.braretix.onx.wikieditor.presentation.client.WikiEditorClientFactory;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Basic interface to get instances of factory objects that should typically only be available in
 * the presentation layer.
 */
@ParametersAreNonnullByDefault
public interface ClientFactory {

  /**
   * CKEditorAPI's native script calls componentFactory and getGlobalEventManager by name on the
   * object from $wnd.toro.getClientFactory(). It uses them to destroy the editor's source dialog
   * before the application changes, so renaming either member needs that script checked.
   */
  @Nonnull
  ComponentClientFactory componentFactory();

  @Nonnull
  MultiWikiClientFactory multiWikiFactory();

  @Nonnull
  EntityClientFactory entityFactory();

  @Nonnull
  EntityVersionClientFactory entityVersionFactory();

  @Nonnull
  SearchClientFactory searchFactory();

  @Nonnull
  HierarchyClientFactory hierarchyClientFactory();

  @Nonnull
  AdministrationClientFactory administrationClientFactory();

  @Nonnull
  MenuClientFactory menuFactory();

  @Nonnull
  WikiEditorClientFactory wikiEditorClientFactory();

  @Nonnull
  VisibilityClientFactory visibilityClientFactory();

  @Nonnull
  LicenseClientFactory licenseClientFactory();

  @Nonnull
  EntityRecommendationClientFactory entityRecommendationClientFactory();

  @Nonnull
  PersonClientFactory personClientFactory();

  @Nonnull
  HeaderClientFactory headerClientFactory();

  @Nonnull
  ThemeClientFactory themeClientFactory();

  @Nonnull
  OverlayNotificationClientFactory overlayNotificationClientFactory();

  @Nonnull
  LikeClientFactory likeClientFactory();

  /**
   * This is distinct from getGlobalEventManager: it returns the application's own EventManager,
   * while that method returns the GlobalEventManager type that CKEditorAPI registers pre-event
   * handlers on.
   */
  @Nonnull
  EventManager eventManager();

  @Nonnull
  LocalizedMessages localizedMessages();

  @Nonnull
  PageTitleService pageTitleService();

  @Nonnull
  EditorClientFactory editorClientFactory();

  @Nonnull
  CommonClientFactory commonClientFactory();

  @Nonnull
  PopupHelper popupHelper();

  @Nonnull
  ClientLogger clientLogger();

  @Nonnull
  HostPropertiesBean getHostPropertiesBean();

  @Nonnull
  UserInfo getLoginInfo();

  /**
   * Returns a GWT RPC async interface, so its calls deliver results through AsyncCallback rather
   * than return values.
   */
  @Nonnull
  PersonSettingsControllerAsync personSettingsController();

  @Nonnull
  SurveyClientFactory surveyClientFactory();

  @Nonnull
  EntityTabClientFactory entityTabClientFactory();

  /**
   * Typed as the shared DateFormatter interface, so the extra formatDateNoYear of
   * ClientDateFormatter is not reachable without a cast.
   */
  @Nonnull
  DateFormatter dateFormatter();

  /**
   * Callers should keep the returned HandlerRegistration and call removeHandler when their widget
   * goes away; otherwise the handler stays registered for later resizes.
   */
  @Nonnull
  HandlerRegistration addWindowResizeHandler(final ResizeHandler handler);

  @Nonnull
  LoginManager loginManager();

  @Nonnull
  HistoryManager historyManager();

  @Nonnull
  PollingClientFactory pollingClientFactory();

  /**
   * Takes the callback the timer will run and returns the TimerControl through which the caller
   * drives it.
   */
  @Nonnull
  TimerControl timer(final TimerCallback callBack);

  @Nonnull
  RequestCollectorControl requestCollector();

  @Nonnull
  EntityMemberClientFactory entityMemberClientFactory();

  @Nonnull
  CalendarClientFactory calendarClientFactory();

  /**
   * Returning the Scheduler through the factory lets an implementation supply a Scheduler other
   * than Scheduler.get().
   */
  @Nonnull
  Scheduler scheduler();

  @Nonnull
  CommentClientFactory commentClientFactory();

  /**
   * Returns a String rather than a locale object; its exact format is set by the implementing
   * class.
   */
  @Nonnull
  String getCurrentLocale();

  @Nonnull
  DriveClientFactory driveFactory();

  /**
   * CKEditorAPI adds a pre-event handler for applicationWillChange on the manager it gets from the
   * script side under this method name.
   */
  @Nonnull
  GlobalEventManager getGlobalEventManager();

  @Nonnull
  ContentButtonsClientFactory contentButtonsClientFactory();

  @Nonnull
  TopNewsClientFactory topNewsClientFactory();
}
