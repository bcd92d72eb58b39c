package de.braretix.onx.common.presentation.client.ui.components;

import com.google.common.base.Strings;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.model.NgUiState;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Wraps an Angular application in a {@link Widget}.
 */
@ParametersAreNonnullByDefault
public final class AngularAppWidget extends Widget {

	/**
	 * {@link EventManager.EventManagerHelper} for clean registering and
	 * unregistering.
	 */
	private final EventManager.EventManagerHelper _eventManagerHelper;

	/**
	 * Registered name of angular application.
	 */
	private final String _appName;

	/**
	 * Angular UI-Router state name.
	 */
	@Nullable
	private String _stateName;

	/**
	 * Angular UI-Router state params.
	 */
	@Nullable
	private String _stateParamsString;

	/**
	 * Div {@link Element Element} inside the element of this GWT
	 * {@link Widget Widget} that the angular application gets attached to.
	 */
	@Nullable
	private DivElement _angularElement = null;

	/**
	 * The name of the directive to use, or {@code null} when using UI router
	 */
	@Nullable
	private final String _directiveName;

	/**
	 * Initializes a new instance of this {@code AngularAppWidget}.
	 * 
	 * @param appName registered name of angular application
	 * @param directiveName the name of the angular directive to use. If this is not {@code null}, a child
		 * of the widget's element with the {@code directiveName} as an attribute is passed to angular. If this is
		 * {@code null}, that child gets a nested {@code ui-view} element instead, so ui-router is used.
	 * @param eventManager {@link EventManager} for clean registering and unregistering
	 * @param stateName angular UI-Router state name (may be {@code null})
	 * @param stateParamsString angular UI-Router state params (may be {@code null})
	 */
	private AngularAppWidget(
			final String appName,
			@Nullable final String directiveName,
			final EventManager eventManager,
			@Nullable final String stateName,
			@Nullable final String stateParamsString) {

		// set GWT members
		_eventManagerHelper = new EventManager.EventManagerHelper(eventManager);

		// set angular app stuff
		_appName = appName;
		// The state is only stored here; the constructor never fires it, onLoad sends it to
		// angular.
		_stateName = stateName;
		_stateParamsString = stateParamsString;
		_directiveName = directiveName;

		// root element of the widget
		final DivElement divElement = Document.get().createDivElement();
		// The root div stays empty until the widget is attached; the angular element is built in
		// onLoad, not here.
		setElement(divElement);
	}

	/**
	 * Creates the {@code _angularElement}.
	 */
	private void createAngularElement() {
		// Clears any leftover children so a reload never bootstraps angular twice inside the same
		// root.
		getElement().removeAllChildren();

		// create new angular element and attach
		_angularElement = Document.get().createDivElement();
		getElement().appendChild(_angularElement);

		// An empty directive name is treated like null, so both fall back to a nested ui-view
		// child for ui-router.
		if (!Strings.isNullOrEmpty(_directiveName)) {
			_angularElement.setAttribute(_directiveName, "");
		} else {
			final DivElement uiViewWrapper = Document.get().createDivElement();
			uiViewWrapper.setAttribute("ui-view", "");
			_angularElement.appendChild(uiViewWrapper);
		}

		// initialize angular application on the new element
		initApp(_appName, _angularElement, this);
	}

	/**
	 * Factory method for using ui router as the angular root element.
	 * 
	 * @param appName
	 * @param eventManager
	 * @param stateName
	 * @param stateParamsString
	 * @return filled instance of {@code AngularAppWidget}
	 * @see {@link #AngularAppWidget(String, String, EventManager, String, String)}
	 */
	@Nonnull
	public static AngularAppWidget usingUiRouter(
			final String appName,
			final EventManager eventManager,
			@Nullable final String stateName,
			@Nullable final String stateParamsString) {
		// A null directive name is what selects the ui-view branch in createAngularElement.
		return new AngularAppWidget(appName, null, eventManager, stateName, stateParamsString);
	}

	/**
	 * Factory method for using ui router as the angular root element. Will use {@link ClientFactory#eventManager() EventManager} of {@code clientFactory}.
	 * 
	 * @param appName
	 * @param clientFactory
	 * @param stateName
	 * @param stateParamsString
	 * @return filled instance of {@code AngularAppWidget}
	 * @see {@link #AngularAppWidget(String, String, EventManager, String, String)}
	 */
	@Nonnull
	public static AngularAppWidget usingUiRouter(
			final String appName,
			final ClientFactory clientFactory,
			@Nullable final String stateName,
			@Nullable final String stateParamsString) {
		// The event manager is read from the client factory once, at construction time.
		return new AngularAppWidget(appName, null, clientFactory.eventManager(), stateName, stateParamsString);
	}

	/**
	 * Factory method for using the given angular directive as the angular root element.
	 * 
	 * @param appName
	 * @param directiveName the name of the angular directive to use.
	 * @param eventManager
	 * @param stateName
	 * @param stateParamsString
	 * @return filled instance of {@code AngularAppWidget}
	 * @see {@link #AngularAppWidget(String, String, EventManager, String, String)} for details
	 */
	@Nonnull
	public static AngularAppWidget usingDirective(
			final String appName,
			final String directiveName,
			final EventManager eventManager,
			@Nullable final String stateName,
			@Nullable final String stateParamsString) {
		// The directive name must be non-empty, or the widget silently falls back to ui-router.
		return new AngularAppWidget(appName, directiveName, eventManager, stateName, stateParamsString);
	}

	/**
	 * Factory method for using the given angular directive as the angular root element.
	 * Will use {@link ClientFactory#eventManager() EventManager} of {@code clientFactory}.
	 * 
	 * @param appName
	 * @param directiveName the name of the angular directive to use.
	 * @param clientFactory
	 * @param stateName
	 * @param stateParamsString
	 * @return filled instance of {@code AngularAppWidget}
	 * @see {@link #AngularAppWidget(String, String, EventManager, String, String)}
	 */
	@Nonnull
	public static AngularAppWidget usingDirective(
			final String appName,
			final String directiveName,
			final ClientFactory clientFactory,
			@Nullable final String stateName,
			@Nullable final String stateParamsString) {
		return new AngularAppWidget(appName, directiveName, clientFactory.eventManager(), stateName, stateParamsString);
	}

	@Override
	protected void onLoad() {
		super.onLoad();

		// Angular is bootstrapped on every attach and torn down on every detach, so a re-attached
		// widget gets a fresh app instance.
		createAngularElement();
		gotoDefinedNgState();
	}

	@Override
	protected void onUnload() {
		super.onUnload();

		// Handlers are removed before the angular app so no handler runs against a removed app.
		_eventManagerHelper.onUnloadRemoveHandlersFromManager();

		// cleanup angular
		removeApp(_angularElement);
		getElement().removeAllChildren();
		// Clearing the reference makes fireEvent return false while detached instead of
		// dispatching to a dead element.
		_angularElement = null;
	}

	/**
	 * Send {@code CustomEvent} to angular to go to given angular UI-Router
	 * state.
	 * 
	 * @param stateName angular UI-Router state name
	 * @param stateParamsString angular UI-Router state params (may be {@code null})
	 */
	public void gotoNgState(
			final String stateName,
			@Nullable final String stateParamsString) {

		// remember the requested state
		_stateParamsString = stateParamsString;
		// The state is stored even when the widget is detached, so the latest request is kept
		// although the event is not delivered.
		_stateName = stateName;

		// The params travel as the event detail, serialized to JSON via NgUiState.
		fireEvent("jcOnGotoState", NgUiState.create(stateName, stateParamsString).toJSON());
	}

	/**
	 * Sends a {@code CustomEvent} to angular.
	 * 
	 * @param eventName
	 * @param eventData
	 * @return {@code TRUE}, if event was fired, {@code FALSE} else.
	 */
	public boolean fireEvent(
			final String eventName,
			final String eventData) {
		// Events are dropped, not queued, while the widget is not loaded; callers should check the
		// return value.
		if (null != _angularElement) {
			fireEvent(_angularElement, eventName, eventData);
			return true;
		}

		return false;
	}

	/**
	 * Go to last defined state and params.
	 */
	private void gotoDefinedNgState() {
		// if state name is defined
		if (!Strings.isNullOrEmpty(_stateName)) {
			// Replays the stored state through gotoNgState, which stores the same values again
			// before firing.
			gotoNgState(_stateName, _stateParamsString);
		}
	}

	/**
	 * Initializes the given angular application with the given element.
	 * 
	 * @param appName registered name of angular application
	 * @param rootElement
	 * @param outerGwtWidget outer GWT widget
	 */
	private static native void initApp(final String appName, final Element rootElement, final AngularAppWidget outerGwtWidget) /*-{
		$wnd.appsService
				.initialize(appName, rootElement, outerGwtWidget);
	}-*/;

	/**
	 * Removes current angular application from given element
	 * 
	 * @param rootElement
	 */
	private static native void removeApp(final Element rootElement) /*-{
		$wnd.appsService
				.remove(rootElement);
	}-*/;

	/**
	 * Dispatches a custom event with the given data on the target element.
	 * 
	 * @param targetElement
	 * @param eventName
	 * @param eventData
	 */
	private static native void fireEvent(final Element targetElement, final String eventName, final String eventData) /*-{
		try {
			var event; // The custom event that will be created

			if ($wnd.CustomEvent) {
				event = new CustomEvent(eventName, {detail: eventData});
			} else {
				event = $doc.createEvent("CustomEvent");
				event.initCustomEvent(eventName, true, true, eventData);
			}

			targetElement.dispatchEvent(event);
		} catch (exc) {
			if (!$wnd.ignoredUndispatchedEvent) {
				$wnd.ignoredUndispatchedEvent = {};
			}
			if (!$wnd.ignoredUndispatchedEvent[eventName]) {
				$wnd.console.log("unable to dispatch event '" + eventName + "'");
				$wnd.ignoredUndispatchedEvent[eventName] = true;
			}
		}
	}-*/;
}
