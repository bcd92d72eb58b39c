/*
 * Boots the GWT client and exposes it to the host page through two window functions. Loading the
 * module only publishes initGwt and renderApp. The page calls initGwt first: it hides the root
 * element, waits for host properties, configures statics and listeners, then checks the session
 * and calls the page's callback. renderApp then builds the panel skeleton inside a given element,
 * attaches the history manager and menu, and renders the current token. Static panels, the history
 * handler registration and the activation flag are shared between these steps and removeApp, which
 * undoes rendering.
 */
package com.ellebex.toro.client;

import com.ellebex.toro.account.presentation.ui.LoginManagerImpl;
import com.ellebex.toro.account.shared.model.LoginInfoBean;
import com.ellebex.toro.client.event.EventListener;
import com.ellebex.toro.client.event.GlobalEventBus;
import com.ellebex.toro.client.event.GlobalEventManager;
import com.ellebex.toro.client.event.HistoryWidgetCreatedEvent;
import com.ellebex.toro.client.mediator.Callback;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.ellebex.toro.util.client.LoggingUtil;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.ScriptInjector;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.RootPanel;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.appswitcher.presentation.client.AppChangedEvent;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.presentation.client.CKEditorAPI;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.GwtStartConfiguration;
import de.braretix.onx.common.presentation.client.ui.components.JoinEntityEvent;
import de.braretix.onx.common.presentation.client.ui.overlaynotifications.ICSExportOverlayNotificationPresenter;
import de.braretix.onx.common.presentation.shared.config.OptionalEntityIdStartConfigurationField;
import de.braretix.onx.common.presentation.shared.config.StringStartConfigurationField;
import de.braretix.onx.common.shared.model.HostPropertiesBean;
import de.braretix.onx.common.shared.util.UrlDetector;
import de.braretix.onx.container.presentation.client.EntityMediator;
import de.braretix.onx.container.presentation.client.ui.WidgetPartOfEntityHistoryItemHandler;
import de.braretix.onx.container.presentation.shared.JavascriptToGwt;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.menu.presentation.client.ui.MenuWidget;
import de.braretix.onx.polling.presentation.client.PollTimer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Main controller for Toro.
 */
public class Toro implements EntryPoint {
	
	public static final String HEADER = "juco-header";	
	
	/**
	 * Get the current token from the URL.
	 * If URLs with hashes are used, return token after hash, otherwise get query parameter with name token.
	 */
	public static native String getQuery()
	/*-{
		var query;
		if ($wnd.location.hash == "") {
			query = $wnd.location.search;
		} else {
			query = $wnd.location.hash; // we always use hash as token delimiter. the ? can be used for query params in urls.
		}
		return query;
	}-*/;

	/**
	 * The url is decoded first, so a malformed percent sequence makes decodeURIComponent throw. A
	 * value not starting with http is treated as an in-app token: the history entry is replaced
	 * with a root hash URL, for example news becomes /#news, and the page is reloaded. Absolute
	 * URLs are navigated to directly.
	 */
	public static native void setWindowUrl(final String url)
	/*-{
		// we first have to unescape the url, otherwise we get %253E instead %3E in window.navigate
		var urlUnesc = decodeURIComponent(url);
		if (urlUnesc.indexOf("http") != 0) {
			$wnd.history.replaceState(urlUnesc.replace('#', ''), url, "/#" + urlUnesc);
			$wnd.location.reload(true);
		} else {
			$wnd.location.href = urlUnesc;
	    }
	}-*/;

	public static String getWindowUrl() {
		return Window.Location.getHref();
	}

	public static String getHostName() {
		return Window.Location.getHostName();
	}

	public static String getServerUrl() {
		return Window.Location.getProtocol() + "//" + Window.Location.getHost();
	}

	/**
	 * Splits the hash, or the search string when there is no hash, on each ampersand. For example
	 * #token=a=b&debug gives token mapped to a=b and debug mapped to null. A later duplicate key
	 * overwrites an earlier one, and an empty query yields an empty map.
	 */
	public static Map<String, String> getQueryParams() {
		final String query = Toro.getQuery();
		final Map<String, String> map = new HashMap<String, String>();
		if (query == null || query.length() == 0) {
			return map;
		}
		//skip first char. It is either the # of the hash or the ? of the search string
		final String[] queries = query.substring(1).split("&");
		for (final String querie : queries) {

			// we use limit -> all after the first '=' sign is not split. 
			// this is important for pasted urls that contain an '=' sign in the parameters
			final String[] parts = querie.split("=", 2);
			// A part without an equals sign is stored with a null value, so containsKey is true
			// but get returns null.
			if (parts.length > 1) {
				map.put(parts[0], parts[1]);
			} else {
				map.put(parts[0], null);
			}
		}
		return map;
	}

	/**
	 * Get the window base URL. E.g. return http://app.example if window
	 * url is "http://app.example?login=user&password=secret".
	 *
	 * @return window base URL
	 */
	public static String getWindowBaseUrl() {
		final String oldUrl = getWindowUrl();
		final int questionMarkIndex = oldUrl.indexOf("?");
		// A URL without a question mark is returned whole, including any hash fragment.
		if (questionMarkIndex >= 0) {
			return oldUrl.substring(0, questionMarkIndex);
		} else {
			return oldUrl;
		}
	}

	/**
	 * Get the current domain, e.g. app.example.
	 *
	 * @return The current domain.
	 */
	public static String getCurrentDomain() {
		return getCurrentDomain(false);
	}

	/**
	 * Get the current domain, e.g. app.example.
	 *
	 * @return The current domain.
	 */
	public static String getCurrentDomain(final boolean withProtocoll) {
		return UrlDetector.getDomain(getWindowUrl(), withProtocoll);
	}

	@CheckForNull
	private static Element getRootElement() {
		// May be null when the page has no element with id just; setElementVisible treats that as
		// a no-op.
		return DOM.getElementById("just");
	}

	/**
	 * Visibility is toggled through the invisible CSS class, not the style attribute. The result
	 * tells whether the class list changed, and is false for a null element.
	 */
	private static boolean setElementVisible(@CheckForNull final Element e, final boolean visible) {
		if (null == e) {
			return false;
		}
		String invisibleClassName = "invisible";
		return visible ? e.removeClassName(invisibleClassName) : e.addClassName(invisibleClassName);
	}

	/**
	 * These static panels outlive any single render and are reused across renderApp and removeApp
	 * cycles.
	 */
	private final static Panel MENU_PANEL = new FlowPanel();
	private final static Panel JC_CONTAINER_PANEL = new FlowPanel();
	private final static Panel CONTENT_PANEL = new FlowPanel();
	public final static Panel MEASURE_IMAGE_SIZE_PANEL = new FlowPanel();

	private final static ClientFactory CLIENT_FACTORY = ClientFactoryImpl.INSTANCE;

	/**
	 * Assigns the DOM ids used by the page and nests the content panel inside the container, so
	 * history content later added to CONTENT_PANEL appears under jcContainer.
	 */
	public Toro() {
		MENU_PANEL.getElement().setId("connect-menu");
		JC_CONTAINER_PANEL.getElement().setId("jcContainer");
		CONTENT_PANEL.getElement().setId("connect-content");
		MEASURE_IMAGE_SIZE_PANEL.getElement().setId("measureImageSize");
		
		JC_CONTAINER_PANEL.add(CONTENT_PANEL);
	}

	@Override
	public void onModuleLoad() {
		// No UI or server call happens here; everything waits until the page calls the published
		// initGwt.
		initGwtJavascript(this);
	}

	/**
	 * Wraps the existing element and removes its children. It then appends the menu, container and
	 * measurement panels, and that order is their DOM order.
	 */
	private void generateGWTSkeleton(@CheckForNull final Element e) {
		final HTMLPanel rootPanel = HTMLPanel.wrap(e);
		rootPanel.clear();
		rootPanel.add(MENU_PANEL);
		rootPanel.add(JC_CONTAINER_PANEL);
		rootPanel.add(MEASURE_IMAGE_SIZE_PANEL);
	}
	
	public void renderApp(@CheckForNull final Element e, @Nullable final JavaScriptObject callback) {
		// The flag is set before the deferred task is scheduled. If it has been cleared by the
		// time the task runs, only the skeleton is built, and the callback is still called so the
		// page is never left waiting.
		setGwtAppsActivated(true);
		// Deferred, so the DOM work runs after the current browser event has finished.
		Scheduler.get().scheduleDeferred(() -> {
			generateGWTSkeleton(e);

			if (!_gwtAppsActivated) { // in case the app was terminated again
				callJsFunction(callback, null);
			} else {
				addHistoryManagerBodyToRootPanel();
				addMenuWidgetToRootPanel();
				// This must come after addHistoryManagerBodyToRootPanel, because the history
				// change it fires is handled by the history manager registered there.
				renderToken();
				callJsFunction(callback, null);
			}
		});
	};
	
	/**
	 * Polling starts and the callback is invoked with null whether the session check succeeds or
	 * fails, so the page is notified in both cases.
	 */
	private void checkForSession(final JavaScriptObject callback) {
		LoggingUtil.debug(this, "Checking for session...");
		LoginManagerImpl.getInstance().checkForSession(new AsyncCallback<LoginInfoBean>() {
			@Override
			public void onSuccess(final LoginInfoBean result) {
				LoggingUtil.debug(Toro.this, "session check done");
				if (result != null && result.getPerson() != null) {
					LoggingUtil.debug(Toro.this, "session check: got non-null result");
					LoggingUtil.debug(Toro.this, "adding menu widget to root panel");
				}
				PollTimer.start(CLIENT_FACTORY);
				callJsFunction(callback, null);
			}

			@Override
			public void onFailure(final Throwable cause) {
				LoggingUtil.error(Toro.this, "session check failed", cause);
				PollTimer.start(CLIENT_FACTORY);
				callJsFunction(callback, null);
			}
		}, CLIENT_FACTORY.eventManager());
	};

	public void initGwt(@CheckForNull final GlobalEventBus eventBus, final JavaScriptObject callback) {
		final Date t1 = new Date();

		LoggingUtil.debug(this, "onModuleLoad starting... URL is: " + Toro.getWindowUrl());

		LocaleInfo.setDisplayPropertyKeysCode("clientCode");

		final Element just = getRootElement();

		// The root stays hidden until a HistoryWidgetCreatedEvent arrives, so the page is not
		// shown half-built.
		setElementVisible(just, false);

		// All remaining setup waits for the host properties to load. The page callback is passed
		// on to checkForSession, so it fires only after the session check.
		HostPropertiesMediator.INSTANCE.loadHostPropertyBean(new Callback() {

			@Override
			public void call() {
				I18nMediator.registerDynamicI18NMessages();
				JavascriptToGwt.init();
				// Reads the image server, layout entity and title suffix from the start
				// configuration before any widget is built.
				configureStatics();
				sendClientLanguage();

				final HostPropertiesBean hostPropertiesBean = HostPropertiesMediator.getHostPropertiesBean();

				registerAppSwitcherEventHandler();
				// The global event manager is only initialised when a bus is given; the window
				// binding passes the page's bus, $wnd.kurabiteGlobalBus.
				if (eventBus != null) {
					GlobalEventManager.getInstance().init(eventBus, CLIENT_FACTORY);
				}

				// hostPropertiesBean is used without a null check, so the property load must have
				// produced a bean by this point.
				CLIENT_FACTORY.menuFactory().workstreamReadMediator().init(hostPropertiesBean.getWorkstreamReadConfig());
				
				GoogleAnalyticsHelper.create(hostPropertiesBean.getGoogleAnalyticsAccount(), CLIENT_FACTORY.eventManager());
				addOverlayNotifications();
				

				CLIENT_FACTORY.licenseClientFactory().checkLicense();
				CKEditorAPI.initAPI();

				// The customer script is injected into the top window, not the module frame, so it
				// runs against the page's own globals.
				ScriptInjector
					.fromString(GwtStartConfiguration.get(StringStartConfigurationField.CUSTOMER_JAVA_SCRIPT))
					.setWindow(ScriptInjector.TOP_WINDOW)
					.inject();
				
				// This listener is what makes the root element visible again after it was hidden
				// above.
				CLIENT_FACTORY.eventManager().registerListener(HistoryWidgetCreatedEvent.class, (event) -> {
					setElementVisible(just, true);
				});
				
				checkForSession(callback);

				LoggingUtil.debug(Toro.this, "onModuleLoad finished... onModuleLoad time is: " + (new Date().getTime() - t1.getTime())
					+ " ms Current locale is: " + LocaleInfo.getCurrentLocaleName());
			}
		});
	}

	/**
	 * Anything that is not a JavaScript function is ignored, so a null or missing callback does
	 * nothing.
	 */
	public static native void callJsFunction(JavaScriptObject callback, @Nullable String result) /*-{
		if ( typeof callback === 'function' ) callback( result );
	}-*/;
	

	/**
	 * The JSNI method references must match the Java signatures exactly. Changing a parameter type
	 * of initGwt or renderApp without updating them breaks the window binding.
	 */
	public static native void initGwtJavascript(final Toro t) /*-{

		$wnd.initGwt = function(callback) {
			return t.@com.ellebex.toro.client.Toro::initGwt(Lcom/ellebex/toro/client/event/GlobalEventBus;Lcom/google/gwt/core/client/JavaScriptObject;)($wnd.kurabiteGlobalBus, callback);
		};
		$wnd.renderApp = function(e, callback) {
			return t.@com.ellebex.toro.client.Toro::renderApp(Lcom/google/gwt/dom/client/Element;Lcom/google/gwt/core/client/JavaScriptObject;)(e, callback);
		};
	}-*/;
	
	private static void setPageTitle(final String pageTitle) {
		CLIENT_FACTORY.pageTitleService().setPageTitle(pageTitle);
	}
	
	/**
	 * Non-null exactly while the history panel is attached and listening, which keeps repeated
	 * renders from adding a second handler.
	 */
	private static HandlerRegistration _historyHandler;

	private static void addHistoryManagerBodyToRootPanel() {
		if (_historyHandler == null) {
			CONTENT_PANEL.add((CLIENT_FACTORY.historyManager().getPanel()));
			_historyHandler = History.addValueChangeHandler(CLIENT_FACTORY.historyManager());
		}
	}

	private static boolean _gwtAppsActivated = false;
	
	private static void setGwtAppsActivated(final boolean activated) {
		_gwtAppsActivated = activated;
	}
	
	/**
	 * Undoes renderApp: clears the flag, detaches and unregisters the history manager, empties the
	 * menu and history panel, hides the root, and only then calls the callback.
	 */
	private static void removeApp(@Nullable final JavaScriptObject callback) {
		setGwtAppsActivated(false);
		if (_historyHandler != null) {
			CLIENT_FACTORY.historyManager().getPanel().removeFromParent();
			_historyHandler.removeHandler();
			_historyHandler = null;
		}
		MENU_PANEL.clear();
		setElementVisible(getRootElement(), false);
		CLIENT_FACTORY.historyManager().getPanel().clear();
		callJsFunction(callback, null);
	}
	
	/**
	 * Builds a new MenuWidget on each call; clearing first keeps exactly one in the panel.
	 */
	public static void addMenuWidgetToRootPanel() {

		MENU_PANEL.clear();
		MENU_PANEL.add(new MenuWidget(getRootElement(), CLIENT_FACTORY));
	}

	/**
	 * Sends the trimmed current locale name; the response is ignored through the shared empty
	 * callback.
	 */
	private static void sendClientLanguage() {
		LoginManagerImpl.getInstance().setLanguage(LocaleInfo.getCurrentLocaleName().trim(), ErrorHandlingAsyncCallback.emptyCallback());
	}

	private static void configureStatics() {

		final String imageServerFromJS = getImageServerFromJS();

		// The image server URL is overridden only when the start configuration has text; otherwise
		// ImageUrlUtil keeps its existing value.
		if (ClientStringUtil.hasText(imageServerFromJS)) {
			ImageUrlUtil.setImageServerUrl(imageServerFromJS);
		}

		EntityMediator.getInstance().setCurrentLayoutEntityId(getCurrentLayoutEntityId());
		CLIENT_FACTORY.pageTitleService().setPageTitleSuffix(getPageTitleSuffix());
	}

	public static void switchToDefaultEntityStyle() {
		EntityMediator.getInstance().setCurrentLayoutEntityId(getCurrentLayoutEntityId());
		// Passing null clears the entity-type CSS after the layout has been reset to the
		// configured entity.
		WidgetPartOfEntityHistoryItemHandler.updateEntityTypeCss(null);
	}
	
	private void addOverlayNotifications() {
		// Relies on an element with id notifications-list existing on the page.
		CLIENT_FACTORY.overlayNotificationClientFactory().getOverlayNotificationListPresenter().displayIn(RootPanel.get("notifications-list"));
		CLIENT_FACTORY.eventManager().registerListener(JoinEntityEvent.class, new ICSExportOverlayNotificationPresenter(CLIENT_FACTORY.overlayNotificationClientFactory()));
	}

	@Nonnull
	private static String getImageServerFromJS() {
		return GwtStartConfiguration.get(StringStartConfigurationField.IMAGE_SERVER_URL);
	}

	@CheckForNull
	private static EntityId getCurrentLayoutEntityId() {
		// An absent optional value becomes null.
		return GwtStartConfiguration.get(OptionalEntityIdStartConfigurationField.CURRENT_LAYOUT_ENTITY_ID).orNull();
	}

	@CheckForNull
	private static String getPageTitleSuffix() {
		return GwtStartConfiguration.get(StringStartConfigurationField.PAGE_TITLE_SUFFIX);
	}

	/**
	 * Prefers the GWT history token and falls back to the token query parameter when that has no
	 * text. For example, an empty hash and a search of ?token=profile give profile. The result is
	 * then fired as a history change.
	 */
	private static void renderToken() {
		String token = History.getToken();
		
		if (!ClientStringUtil.hasText(token)) {
			token = ClientStringUtil.defaultIfEmpty(getQueryParams().get("token"), token);
		}
		
		History.onHistoryChanged(token);
	}

	private void registerAppSwitcherEventHandler() {
		CLIENT_FACTORY.eventManager().registerListener(AppChangedEvent.class, new EventListener<AppChangedEvent>() {
			@Override
			public void handleEvent(final AppChangedEvent event) {
				CoreApp app = event.getNewValue();
				// The menu panel is shown only for the SOCIAL app; switching to another app hides
				// it without clearing it.
				MENU_PANEL.setVisible(app == CoreApp.SOCIAL);
			}
		});		
	}

}
