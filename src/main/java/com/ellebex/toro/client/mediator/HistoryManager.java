/*
 * Turns browser history tokens into page content inside one shared panel. onValueChange or
 * onHistoryChanged first normalize the token: profile URLs are rewritten, a leading escaped "!" is
 * fixed and the query part is stripped. The token is then resolved through the parser and its
 * handler into a HistoryTokenState, or a leading "." is treated as an in-page anchor. Registered
 * confirm callbacks can put a leave-page popup before that resolution. fullyLoad runs the
 * entity-change hook and then the handler's createWidget, and PutWidgetInstance places the result
 * unless _currentState has moved on. Scrolling to a hash waits until content with that anchor has
 * been added.
 */
package com.ellebex.toro.client.mediator;

import com.ellebex.toro.client.event.EventListener;
import com.ellebex.toro.client.event.GlobalEventManager;
import com.ellebex.toro.client.event.HistoryChangedEvent;
import com.ellebex.toro.client.event.HistoryWidgetCreatedEvent;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.client.ui.FourOhFourWidget;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.AnchorElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.web.bindery.event.shared.HandlerRegistration;

import de.braretix.onx.appswitcher.presentation.client.AppChangedEvent;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.PageTitleServiceImpl;
import de.braretix.onx.common.presentation.client.TokenUtilClient;
import de.braretix.onx.common.presentation.client.ui.FoldUtil;
import de.braretix.onx.common.presentation.client.ui.overlay.ContentOverlay;
import de.braretix.onx.common.presentation.client.ui.overlay.ContentOverlayDescriptor;
import de.braretix.onx.common.presentation.shared.model.ContentOverlayParent;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.JCMediaContent;
import de.braretix.onx.common.shared.model.JCMediaContentId;
import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.HistoryTokenParser;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.common.shared.util.TokenUtil;
import de.braretix.onx.container.presentation.client.ui.JustEntityAppWidget;
import de.braretix.onx.container.presentation.client.ui.ReactProfileComponent;
import de.braretix.onx.container.presentation.client.ui.WidgetPartOfEntityHistoryItemHandler;

import java.util.ArrayList;
import java.util.Objects;
import java.util.function.Consumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Receives history value changes and keeps mutable navigation state (current state, overlay,
 * titles, interceptor, confirm callbacks) that the asynchronous widget, title and overlay
 * callbacks read back later.
 */
public class HistoryManager implements ValueChangeHandler<String> {
    /**
     * Added through confirmNextHistoryChange; if any returns true, navigation and window closing
     * both show the unsaved-changes question instead of proceeding silently.
     */
    public interface ConfirmHistoryChangeCallback {
        boolean confirmNeeded();
    }

    /**
     * Zusätzlicher Scroll-Offset für Anker, die selbst keine Höhe haben.
     */
    private static final int INVISIBLE_ANCHOR_LINEHEIGHT = 30;

    private final ClientFactory _clientFactory;

    /**
     * Written only through setCurrentTitle; copied into _previousTitle when the first overlay
     * opens so the overlay's reset callback can restore it.
     */
    private String _currentTitle;

    /**
     * Null until the first widget, popup or failure callback, so checkAppChanged fires an
     * AppChangedEvent with a null old app the first time.
     */
    private CoreApp _currentApp;

    /**
     * Non-null only while an overlay is open; the overlay reset sets it back to null, and titles
     * of pages loading behind an open overlay are stored here instead of being shown.
     */
    private String _previousTitle; // Titel aus Zeit vor dem Overlay

    /** Token vor der Korrektur durch {@link #fixEscapedExclamationMarks(String)} */
    private String _currentOriginalToken;
    /**
     * Takes the old _currentOriginalToken at the start of each onHistoryChanged; it decides
     * whether the previous URL had query parameters and is the value handed on by
     * restoreMostRecentHashForDeprecatedLink, null before the second change.
     */
    private String _previousOriginalToken;

    /**
     * One ContentOverlay is reused while it stays open, so consecutive overlay tokens replace its
     * content rather than stacking new overlays.
     */
    private ContentOverlay _overlay = null;

    private final SimplePanel _panel = new SimplePanel();
    
    /**
     * Identity of the newest title callback; older callbacks compare themselves against it and
     * drop titles that arrive after a newer page load started.
     */
    private PageTitleCallback _currentPageTitleCallback = null;
	private final HistoryHandlerForToken _historyHandlerForToken;

	/**
	 * When non-null, consulted after each token resolves; returning false suppresses rendering for
	 * that change.
	 */
	private HistoryInterceptor _historyInterceptor = null;
	/**
	 * Set before rendering starts, and set to null when a token fails to resolve; widget callbacks
	 * compare against it to discard results of superseded loads.
	 */
	private HistoryTokenState _currentState = null;
	private final ContentWithAnchorsAddedEventListener _contentWithAnchorsAddedEventListener = new ContentWithAnchorsAddedEventListener();
	private final ArrayList<ConfirmHistoryChangeCallback> _confirmHistoryChangeCallbacks = Lists.newArrayList();

	/**
	 * The constructor registers the anchor listener and the window-closing handler but does not
	 * add this instance to GWT History, so onValueChange runs only once it is registered
	 * elsewhere.
	 */
	public HistoryManager(@Nonnull final ClientFactory clientFactory) {
		_clientFactory = clientFactory;
		_historyHandlerForToken = new HistoryHandlerForToken(clientFactory);
		_panel.addStyleName("history-manager-panel");
		
		clientFactory.eventManager().registerListener(ContentWithAnchorsAddedEvent.class,
				_contentWithAnchorsAddedEventListener);
		
		// Lets the browser's own leave-page prompt show the unsaved-changes question when the
		// window is closed.
		Window.addWindowClosingHandler(new HistoryManagerWindowClosingHandler());
	}
	
	public SimplePanel getPanel() {
		return _panel;
	}

	/**
	 * Replaces the panel content, announces the new widget, then queues scrolling to the state's
	 * hash; null states, used for 404 pages, skip scrolling.
	 */
	public void setWidget(final IsWidget widget, @Nullable final HistoryTokenState state) {
		getPanel().setWidget(widget);
		_clientFactory.eventManager().handleEvent(HistoryWidgetCreatedEvent.INSTANCE);
		scrollToTokenStateHash(state);
	}
	
	/**
	 * Takes the parameter type letters from the handler registered for the token, so the token
	 * format always matches what that handler later parses.
	 */
	@Nonnull
	protected String createHistoryItemInternal(@Nonnull final HistoryToken tokenId,
			@CheckForNull final Object[] params, @CheckForNull final Object[] defaultParams) {
        return createHistoryItemInternal(tokenId, historyItemHandlerForToken(tokenId).getParamTypes(), params, defaultParams);
	}

	/**
	 * Checks params by position against one type letter each: 'B' needs Boolean, 'L' Long or
	 * LongId, 'S' String. Null entries are skipped and fewer params than letters is allowed.
	 * Example with "LS": (5L, "x") passes, (5L, 7) fails at index 1, three params fail the length
	 * check.
	 */
	private void checkParamsType(@Nonnull final HistoryToken tokenId, @Nonnull final String tokenTypes,
			@CheckForNull final Object[] params) throws IllegalArgumentException {
		if (params == null) {
			return;
		}
		if (params.length > tokenTypes.length()) {
			throw new IllegalArgumentException(
					"Expected no more than " + tokenTypes.length() + " parameters, but got " + params.length
							+ " while creating HistoryItem for ID " + tokenId);
		}

		for (int i = 0; i < params.length; i++) {
			final Object param = params[i];
			if (param != null) {
				switch (tokenTypes.charAt(i)) {
				case 'B':
					if (param instanceof Boolean) {
						// ok
					} else {
						throw new IllegalArgumentException("Parameter at index " + i + " has to be a Boolean");
					}
					break;
				case 'L':
					if (param instanceof Long || param instanceof LongId) {
						// ok
					} else {
						throw new IllegalArgumentException("Parameter at index " + i + " has to be a long");
					}
					break;
				case 'S':
					if (param instanceof String) {
						// ok
					} else {
						throw new IllegalArgumentException("Parameter at index " + i + " has to be a String");
					}
					break;
				// An unknown letter raises only when the parameter at that position is non-null.
				default:
					throw new IllegalArgumentException("Unknown type identifier: " + tokenTypes.charAt(i));
				}
			}
		}
	}

	/**
	 * Validates first so a mistyped parameter throws here instead of producing a token that cannot
	 * be parsed back.
	 */
	@Nonnull
	protected String createHistoryItemInternal(@Nonnull final HistoryToken tokenId, @Nonnull final String tokenTypes,
			@Nullable final Object[] params, @Nullable final Object[] defaultParams) {
		checkParamsType(tokenId, tokenTypes, params);
		return TokenUtilClient.createTokenWithDefaultParams(tokenId, tokenTypes, params, defaultParams);
	}
	
	/**
	 * Same as newItem, except that it also triggers handling when the target equals the current
	 * token.
	 */
	public void forceNewItem(final String historyItem) {
		
		if( historyItem.equals( History.getToken() ) ) {
		    // A programmatically set history item will not trigger onValueChange unless the history item has changed!
		    // Make sure that we always get an onValueChange.
		    History.onHistoryChanged( historyItem );
		} else {
		    newItem( historyItem );
		}
	}
	
	public void newItem( final String historyItem ) {
	    History.newItem( historyItem );
	}

	/**
	 * Erzeugt einen "historyItem"-String, der mit {@link History#newItem(String)} oder
	 * {@link #newItem(String)} gesetzt werden kann.
	 * 
	 * @param params die Parameter für das {@link HistoryToken}, wird überprüft, ob der Parametertyp korrekt ist.
	 *      Es sind nur String, Long (bzw. LongId) und Boolean als Parametertypen erlaubt.
	 */
	@Nonnull
	public String createHistoryItem(@Nonnull final HistoryToken token, @Nonnull final Object... params) {
		// Builds the token with no default params, so every value comes from params.
		return createHistoryItemInternal(token, params);
	}

	@Nonnull
	private String createHistoryItemInternal(@Nonnull final HistoryToken token,
			@Nonnull final Object[] params) {
		return createHistoryItemInternal(token, params, null);
	}

	/**
	 * The link's target is a token built with the same type checks as createHistoryItem, so
	 * mistyped params throw here.
	 */
	public Hyperlink createLink(@Nonnull final String text, final boolean asHtml, @Nonnull final HistoryToken token, @Nonnull final Object... params) {
		return createLinkInternal(text, asHtml, token, params);
	}
	
	private Hyperlink createLinkInternal(@Nonnull final String text, final boolean asHtml, @Nonnull final HistoryToken token, @Nonnull final Object[] params) {
		return new Hyperlink(text, asHtml, createHistoryItemInternal(token, params));
	}

	public Hyperlink createLink(@Nonnull final String text, @Nonnull final HistoryToken token, @Nonnull final Object... params) {
		return createLinkInternal(text, token, params);
	}
	
	public Hyperlink createLinkInternal(@Nonnull final String text, @Nonnull final HistoryToken token, @Nonnull final Object[] params) {
		return createLinkInternal(text, false, token, params);
	}
		
	/**
	 * Navigates to the exact string captured when the handler was created, not to a token computed
	 * at click time.
	 */
	@Deprecated
	public ClickHandler createNewItemHandler(@Nonnull final String historyItem) {
		return new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				History.newItem(historyItem);
			}
		};
	}
	
	@Deprecated
	public ClickHandler createNewItemHandler(@Nonnull final HistoryToken token, @Nonnull final Object... param) {
		return createNewItemHandler(createHistoryItemInternal(token, param));
	}

	/**
	 * Keeps a pending hash until an anchor with that name is found. Each
	 * ContentWithAnchorsAddedEvent retries, and a successful scroll clears the hash so later
	 * content does not scroll again.
	 */
	private final class ContentWithAnchorsAddedEventListener implements EventListener<ContentWithAnchorsAddedEvent> {
		private String _hash;

		@Override
		public void handleEvent(final ContentWithAnchorsAddedEvent event) {
			scrollIfPossible();
		}

		private void scrollIfPossible() {
			if (preconditionsMet()) {
				// Deferred so the search runs after the code that fired the event has finished;
				// preconditions are checked again because navigation may have happened in between.
				_clientFactory.scheduler().scheduleDeferred(new Scheduler.ScheduledCommand() {
					@Override public void execute() {
						// If no anchor matches yet, the hash stays pending for the next event.
						if (preconditionsMet() && scrollToAnchor(_hash)) {
							_hash = null;
						}
					}
				});
			}
		}

		/**
		 * Only a hash equal to the current state's hash is honoured; after navigating to a token
		 * with another hash the pending one never scrolls.
		 */
		private boolean preconditionsMet() {
			return _hash != null && _currentState != null && _hash.equals(_currentState.getTokenIdAndParams().getHash());
		}
		
		/**
		 * Replaces any pending hash and tries to scroll at once.
		 */
		void newHash(final String hash) {
			_hash = hash;
			scrollIfPossible();
		}
	}

	/**
	 * Callback for one specific state; every result it receives is applied only while that state
	 * is still current.
	 */
	private final class PutWidgetInstance implements HistoryItemHandler.WidgetCreatedCallback {
		private final HistoryTokenState _newState;

		private PutWidgetInstance(final HistoryTokenState state) {
			_newState = state;
		}

		/**
		 * app must be non-null here, while oldApp may be null on the first call.
		 */
		private void checkAppChanged() {
			final CoreApp oldApp = _currentApp;
			final CoreApp app = _newState.getApp();
			if (!app.equals(oldApp)) {
				_currentApp = app;
				_clientFactory.eventManager().handleEvent(new AppChangedEvent(oldApp, app));
			}
		}
		
		@Override
		public void onWidgetCreated(final IsWidget widget) {
			String newToken = _newState.getHistoryItem();
			String currentToken = _currentState != null ? _currentState.getHistoryItem() : null;
			
			// check if following case happens: 
			//	1) we create a Task A, which does not finish immediately and may need seconds
			//  2) BEFORE Task A finishes we start Task B
			//  3) Task B finishes successfully BEFORE Task A and calls onWidgetCreated()
			//  4) Task A finally finishes and calls onWidgetCreated()
			// if we do not check we get the following wrong behavior:
			//  * We execute onWidgetCreated() on Task A too, but wrongly
			//  * we display widget from Task A instead of the expected widget B
			if (!Objects.equals(currentToken, newToken)) {
				// Results for a token that is no longer current are dropped, so a slow earlier
				// load cannot overwrite a faster later one.
				LoggingUtil.log(this, "HistoryManager: ignore onWidgetCreated of " + currentToken
						+ " since the current token changed to: " + newToken);
				return;
			}
			
			checkAppChanged();

			// The overlay is closed before the widget swap so the new page is not left hidden
			// behind it.
			closeOverlayIfNeeded();
			
			setWidget(widget, _newState);

			togglePageTypeCssClasses();
		}

		/**
		 * Leaves exactly one page-type-* class on the root panel: for ALBUMS, "page-type-album" is
		 * added and every other page-type class is removed.
		 */
		private void togglePageTypeCssClasses() {
			final PageType newPageType = getPageTypeForNewState();
			for (PageType pageType : PageType.values()) {
				RootPanel.get().setStyleName("page-type-" + pageType.name().toLowerCase(), pageType == newPageType);
			}
		}

		@Nonnull
		private PageType getPageTypeForNewState() {
			switch (_newState.getTokenIdAndParams().getTokenId()) {
			case START:
				return PageType.START;
			case SEARCH_TEXT:
				return PageType.SEARCH;
			case HOME:
				return PageType.ENTITY;
			case PROFILE:
				return PageType.PROFILE;
			case ALBUMS:
				return PageType.ALBUM;
			default:
				// Tokens not listed count as ENTITY when their handler is part of an entity page,
				// otherwise DEFAULT.
				return _newState.getHandler() instanceof WidgetPartOfEntityHistoryItemHandler ? PageType.ENTITY : PageType.DEFAULT;
			}
		}

		/**
		 * Hides the overlay only when the current URL contains this state's token text; otherwise
		 * the overlay stays open over the new page.
		 */
		private void closeOverlayIfNeeded() {
			if (_overlay != null && History.getToken().contains(_newState.getTokenIdAndParams().getTokenId()
					.getToken())) {
				_overlay.hide();
				_overlay = null;
			}
		}

		/**
		 * Popups do not replace the page: the next history change is ignored and History.back
		 * returns the URL to the previous page without rendering it again. ignoreNextHistoryChange
		 * must come before back, or that change would be rendered.
		 */
		@Override
		public void onPopupCreated(final PopupPanel popup) {
			checkAppChanged();
			closeOverlayIfNeeded();
			ignoreNextHistoryChange();
			History.back();
			popup.show();
			_clientFactory.eventManager().handleEvent(HistoryWidgetCreatedEvent.INSTANCE);
		}

		@Override
		public void onCreationFailed(final Throwable cause) {
			checkAppChanged();
			setWidget(new FourOhFourWidget(_clientFactory, cause), null);
		}

		/**
		 * The first overlay stores the visible title; an overlay reused while open keeps that
		 * original value, so reset restores the title from before any overlay.
		 */
		@Override
		public <I extends JCMediaContentId, T extends JCMediaContent<I>> void onOverlayCreated(
				final I itemId, final ContentOverlayParent contentOverlayParent,
				final ContentOverlayDescriptor<I, T> overlay) {
			if (_previousTitle == null) {
				_previousTitle = _currentTitle;
			}
			// A new ContentOverlay is created only when none exists; it gets the previous history
			// item and a reset callback that restores the title.
			final ContentOverlay contentOverlay = _overlay != null ? _overlay : new ContentOverlay(
					_newState.getPreviousHistoryItem(), _clientFactory, new PageTitleServiceImpl.PageTitleResetCallback(){

						@Override
						public void reset() {
							if (_previousTitle != null) {
								setCurrentTitle(_previousTitle);
							} else {
								_clientFactory.pageTitleService().resetTitle();
							}
							_previousTitle = null;
						}
					});

			// An empty panel means the overlay URL was opened directly with no page beneath it,
			// which show receives as the deeplink flag.
			final boolean handleDeeplink = getCurrentWidget() == null;
			contentOverlay.show(itemId, contentOverlayParent, overlay, handleDeeplink);
			_overlay  = contentOverlay;
			_clientFactory.eventManager().handleEvent(HistoryWidgetCreatedEvent.INSTANCE);
		}
	}

	/**
	 * Sets the "real" pageTitle; the title from before an overlay is remembered when it opens.
	 */
	private void setCurrentTitle(@Nonnull final String currentTitle) {
		// Sets the field and the page title together so a later overlay can remember the visible
		// title.
		_currentTitle = currentTitle;
		_clientFactory.pageTitleService().setPageTitle(_currentTitle);
	}

	/**
	 * Die nächste History-Änderung wird nicht gerendert; danach gilt wieder der vorherige Interceptor.
	 */
	public void ignoreNextHistoryChange() {
		// The one-shot interceptor restores whatever interceptor was there before, so nested calls
		// unwind one per history change. Returning false skips rendering, while _currentState is
		// still updated and HistoryChangedEvent still fires.
		final HistoryInterceptor last = _historyInterceptor;
		_historyInterceptor = new HistoryInterceptor() {
			@Override
			public boolean onHistoryChanged(final String historyToken) {
				_historyInterceptor = last;
				return false;
			}
		};
	}
	
	private final class HistoryManagerWindowClosingHandler implements Window.ClosingHandler {
		@Override
		public void onWindowClosing(final Window.ClosingEvent event) {
			// No message is set when no callback needs confirmation, so the window closes without
			// a prompt.
			final String question = createHistoryChangeQuestion();
			if (!StringUtil.isBlank(question)) {
				event.setMessage(question);
			}
		}
	}

	/**
	 * Returns the localized question as soon as one callback needs confirmation; null when the
	 * list is empty or no callback needs it.
	 */
	@CheckForNull
	private String createHistoryChangeQuestion() {
		for (final ConfirmHistoryChangeCallback confirmHistoryChangeCallback : _confirmHistoryChangeCallbacks) {
			if (confirmHistoryChangeCallback.confirmNeeded()) {
				return _clientFactory.localizedMessages().basicConstants().confirmProceedWithUnsavedChanges();
			}
		}
		return null;
	}

	/**
	 * A callback lives only until the next navigation that proceeds, because the list is cleared
	 * then; the returned registration removes it earlier. Adding the same callback twice needs two
	 * removals.
	 */
	public HandlerRegistration confirmNextHistoryChange(final ConfirmHistoryChangeCallback callback) {
		_confirmHistoryChangeCallbacks.add(callback);
		return new HandlerRegistration() {
			@Override
			public void removeHandler() {
				_confirmHistoryChangeCallbacks.remove(callback);
			}
		};
	}

	private void cleanupConfirmHistoryChangeListener() {
		_confirmHistoryChangeCallbacks.clear();
	}
	
	/**
	 * Leaving clears the callbacks and runs onHistoryChanged again with the target, which now
	 * proceeds without the question. Staying puts the current state's item back in the URL without
	 * firing a history event.
	 */
	private ConfirmPopup createConfirmLeavePagePopup(final String historyToken, final String question) {
		final BasicConstants basicConstants = _clientFactory.localizedMessages().basicConstants();
		final ClickHandler onLeave = new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				cleanupConfirmHistoryChangeListener();
				onHistoryChanged(historyToken);
			}
		};
		final ClickHandler onStay = new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				// Ensure the URL has the expected value (i.e. shows the old value)
				History.replaceItem(_currentState.getHistoryItem(), false);
			}
		};
		return ConfirmPopup.makeConfirmPopup(question, onLeave, onStay, basicConstants.leavePage(), basicConstants.stayOnPage());
	} 
	
	/**
	 * "/profile" maps to the logged-in person's profile token. "/profile.x" or "/!profile.x"
	 * (case-insensitive) loses its prefix and the rest is converted, for example "/!profile.abc"
	 * becomes convertToNewProfileToken("abc"). Anything else is returned unchanged.
	 */
	@Nonnull
	private String rewriteProfileUrl(@Nonnull final String historyToken) {
		if (historyToken.equals("/profile")) {
			final PersonId loggedInPersonId = _clientFactory.getLoginInfo().getLoggedInPersonId();
			if (loggedInPersonId == null) {
				LoggingUtil.error(this, "Tried to resolve the profile link for a user that is not logged in."
						+ "This should never happen because we should be redirected to '/toro/login' before getting here.");
				return historyToken;
			}
			return ReactProfileComponent.token(loggedInPersonId);
		} else if (RegExp.compile("^/!?profile\\.", "im").test(historyToken)) {
			return ReactProfileComponent.convertToNewProfileToken(historyToken.replaceFirst("^/!?profile\\.", ""));
		}
		return historyToken;
	}
	
	/**
	 * Wird sowohl bei Klick auf den Zurück-Button als auch bei Aufruf von History.newItem() aufgerufen
	 */
	public void onHistoryChanged(final String historyToken) {
		// The original tokens shift before any normalization, so the query checks below compare
		// URLs as they were entered after the profile rewrite.
		_previousOriginalToken = _currentOriginalToken;
		_currentOriginalToken = rewriteProfileUrl(historyToken);
		
		final String fixedToken = fixEscapedExclamationMarks(_currentOriginalToken);
		// Writes the corrected token into the URL without firing another value change.
		History.replaceItem(fixedToken, false);
		
		final String tokenWithoutQueryParameters = removeQueryParameters(fixedToken);
		
		// Query detection uses the token before the escaped-"!" fix.
		final boolean tokenHasQueryParameters = _currentOriginalToken.indexOf('?') != -1;
		final boolean previousTokenHasQueryParameters = (_previousOriginalToken != null)
        		? (_previousOriginalToken.indexOf('?') != -1)
                : false;
		// Compares the stripped token with the current state's item, for example "X?a=1" after "X"
		// compares "X" with "X".
		final boolean tokenHasNotChanged = _currentState != null
                ? tokenWithoutQueryParameters.equals(_currentState.getHistoryItem()) 
                : false;
		
		// Ändern sich bei gleichem Token nur die Query-Parameter, wird der State nicht neu behandelt
		if (!((tokenHasQueryParameters || previousTokenHasQueryParameters) && tokenHasNotChanged)) {
			try {
			    handleNewHistoryToken(tokenWithoutQueryParameters);
			} catch (final RuntimeException e) {
			    LoggingUtil.error(this, "Fehler im HistoryItemHandler, zeige 404", e);
			    try {
			        setWidget(new FourOhFourWidget(_clientFactory, e), null);
			    } catch (final RuntimeException e2) {
			        LoggingUtil.error(this, "OHA! Auch das 404 wirft eine Exception. Wir machen gar nichts und verschlucken die Exception", e2);
			    }
			    _clientFactory.eventManager().handleEvent(HistoryChangedEvent.INSTANCE);
			} 
		}
	}
	
	@VisibleForTesting
	static String removeQueryParameters(final String historyToken) {
		final int indexOfQuestionMark = historyToken.indexOf('?');
		final boolean hasQueryParameters = indexOfQuestionMark != -1;
		final String tokenWithoutQueryParameters;
		if (hasQueryParameters) {
			tokenWithoutQueryParameters = historyToken.substring(0, indexOfQuestionMark);
		} else {
			tokenWithoutQueryParameters = historyToken;
		}
		return tokenWithoutQueryParameters;
	}
	
	/**
	 * Ersetzt ein führendes, URL-kodiertes Ausrufezeichen ("%21" bzw. "/%21") durch "!" bzw. "/!".
	 */
	@VisibleForTesting
	static String fixEscapedExclamationMarks(final String historyToken) {
		// Only the start of the token is fixed: "/%21foo" becomes "/!foo" and "%21%21x" becomes
		// "!%21x".
		final boolean tokenStartsWithAnEscapedExclamationMark = historyToken.startsWith("%21");
		final boolean tokenStartsWithAnEscapedExclamationMarkAndASlash = historyToken.startsWith("/%21");
		
		if (tokenStartsWithAnEscapedExclamationMark) {
			return "!" + historyToken.substring(3);
		} else if(tokenStartsWithAnEscapedExclamationMarkAndASlash) {
			return "/!" + historyToken.substring(4);
		} else {
			return historyToken;
		}
	}

	@Nonnull
	private static String removeLeadingSlash(@Nonnull final String historyToken) {
		if (historyToken.startsWith("/")) {
			return historyToken.substring(1);
		}
		return historyToken;
	}
	
	/**
	 * Tokens starting with "." or "/." are in-page anchors. With a current state the anchor
	 * becomes the hash of the current item: current "x#a" and token "/.b" give "x#.b", which is
	 * written into the URL and handled like a normal token, so the hash-only path applies. Without
	 * a state the code only tries to scroll.
	 */
	private void handleNewHistoryToken(final String historyToken) {
		final boolean isLocalAnchor = historyToken.startsWith(".") || historyToken.startsWith("/.");
		if (!isLocalAnchor) {
			onHistoryChangedCall(historyToken);
		} else {
			if (_currentState != null) {
				final String historyItem = _currentState.getHistoryItem();
				final String token = appendOrReplaceHash(historyItem, removeLeadingSlash(historyToken));
				History.replaceItem(token, false);
				onHistoryChangedCall(token);
			} else {
				scrollToAnchor(removeLeadingSlash(historyToken));
				_clientFactory.eventManager().handleEvent(HistoryChangedEvent.INSTANCE);
			}
		}
	}

	/**
	 * Finds the first <a> whose name equals the argument, unfolds its ancestors so it is visible,
	 * scrolls it to the top and adjusts the offset; returns false when no anchor matches.
	 */
	private boolean scrollToAnchor(final String name) {
		final NodeList<Element> nodeList = Document.get().getElementsByTagName("a");
		for (int i = 0; i < nodeList.getLength(); i++) {
			final AnchorElement anchor = AnchorElement.as(nodeList.getItem(i));
			if (name.equals(anchor.getName())) {
				FoldUtil.openParents(anchor);
				JustEntityAppWidget.scrollElementIntoViewTopAligned(anchor);
				int extraOffset = anchor.getClientHeight() == 0 ? INVISIBLE_ANCHOR_LINEHEIGHT : 0;
				GlobalEventManager.getInstance().fireAdjustEntityScrollPosition(extraOffset);
				return true;
			}
		}
		return false;
	}
	
	@VisibleForTesting
	static String appendOrReplaceHash(final String historyItem, final String hash) {
		final int hashIndex = historyItem.indexOf('#');
		final String token = hashIndex > -1 ? historyItem.substring(0, hashIndex) : historyItem;
		return token + "#" + hash;
	}

	/**
	 * With a pending question only the popup is shown: _currentState stays unchanged and no event
	 * fires. Otherwise confirm callbacks are cleared before the new token is resolved.
	 */
	private void onHistoryChangedCall(final String historyToken) {
		final String question = createHistoryChangeQuestion();
		if (!StringUtil.isBlank(question)) {
			final ConfirmPopup confirmPopup = createConfirmLeavePagePopup(historyToken, question);
			confirmPopup.show();
		} else {
			cleanupConfirmHistoryChangeListener();
			// newHistoryTokenState calls this consumer before it returns.
			newHistoryTokenState(historyToken, _currentState, newHistoryTokenState -> {
				_currentState = newHistoryTokenState;

				// The interceptor is consulted even for tokens that failed to resolve, so an
				// ignored change also suppresses a 404.
				final boolean renderPage = (_historyInterceptor == null || _historyInterceptor
						.onHistoryChanged(historyToken));
				if (renderPage) {
					if (newHistoryTokenState == null) {
						// kein gültiger Token: 404-Seite anzeigen
						show404Page();
					} else {
						onHistoryChangedImpl(newHistoryTokenState);
					}
				}

				_clientFactory.eventManager().handleEvent(HistoryChangedEvent.INSTANCE);
			});
		}
	}

	@CheckForNull
	public HistoryTokenState getCurrentHistoryTokenState() {
		return _currentState;
	}

	/**
	 * Any failure gives null to the callback. The app is ADMIN for the two admin tokens and SOCIAL
	 * for everything else, and previousState is kept so a hash-only change can be detected.
	 */
	public void newHistoryTokenState(@Nonnull final String historyItem,
									 @Nullable final HistoryTokenState previousState,
									 final Consumer<HistoryTokenState> callback) {
		try {
			final HistoryTokenAndHandler tokenAndHandler = getTokenAndHandlerForHistoryItem(historyItem);
			if (tokenAndHandler == null) {
				callback.accept(null);
				return;
			}

			final HistoryItemHandler handler = tokenAndHandler.getHandler();
			final TokenUtil.TokenIdAndParams tokenIdAndParams = tokenAndHandler.getToken();

			CoreApp coreApp = CoreApp.SOCIAL;
			if (tokenIdAndParams.getTokenId() == HistoryToken.SUPER_ADMIN_FUNCTIONS || tokenIdAndParams.getTokenId() == HistoryToken.MODIFY_DEFAULT_ENTITY_DESIGN) {
				coreApp = CoreApp.ADMIN;
			}

			callback.accept(new HistoryTokenState(historyItem, tokenIdAndParams, handler, coreApp, previousState));
		} catch (final RuntimeException e) {
			callback.accept(null);
		}
	}

	/**
	 * Parses the item, looks up the handler for its token id and resolves typed params with that
	 * handler's types and defaults. An unknown id, a parse error or any runtime failure while
	 * resolving gives null.
	 */
	@CheckForNull
	public HistoryTokenAndHandler getTokenAndHandlerForHistoryItem(@Nonnull final String historyItem) {
		// historyItem muss NIE verändert werden!
		try {
			@SuppressWarnings("rawtypes")
			final HistoryTokenParser parsed = TokenUtilClient.INSTANCE.parse(historyItem);
			final HistoryToken tokenId = parsed.getToken();
			if (tokenId == null) {
				return null;
			}
			@SuppressWarnings("rawtypes")
			final HistoryItemHandler handler = historyItemHandlerForToken(tokenId);
			final TokenUtil.TokenIdAndParams tokenIdAndParams = parsed.resolveTypedParams(handler.getParamTypes(),
					handler.getDefaultParams());
			return new HistoryTokenAndHandler(tokenIdAndParams, handler);
		} catch (final TokenUtil.TokenParseException e) {
			return null;
		} catch (final RuntimeException e) {
			// Parameter konnten nicht aufgelöst werden: kein gültiger Token
			return null;
		}

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void onHistoryChangedImpl(final HistoryTokenState state) {
		if (onlyHashChanged(state)) {
			state.getHandler().needsReloadWhenHashChanged(state, new HistoryItemHandler.NeedsReloadWhenHashChangedCallback() {
				@Override
				public void scrollToElement(Element element) {
					JustEntityAppWidget.scrollElementIntoViewTopAligned(element);
					int extraOffset = element.getClientHeight() == 0 ? INVISIBLE_ANCHOR_LINEHEIGHT : 0;
					GlobalEventManager.getInstance().fireAdjustEntityScrollPosition(extraOffset);
				}
				@Override
				public void reload() {
					fullyLoad(state);
				}
				@Override
				public void defaultScroll() {
					scrollToTokenStateHash(state);
				}
			});

		} else {
			fullyLoad(state);
		}
	}

	/**
	 * Waits for the entity-change hook, then creates the widget. loadingBehindOverlay is true when
	 * a visible overlay is open and the URL does not contain the new token; titles from that load
	 * go to _previousTitle and appear once the overlay closes.
	 */
	void fullyLoad(final HistoryTokenState state) {
		handleIfEntityChange(state, new ErrorHandlingAsyncCallback<Void>() {
			@Override
            public void handleSuccess(final Void result) {
        		final HistoryItemHandler.WidgetCreatedCallback callback = new PutWidgetInstance(state);
        		
				final boolean loadingBehindOverlay = _overlay != null && _overlay.isAttached() && _overlay.isVisible()
						&& !History.getToken().contains(state.getTokenIdAndParams().getTokenId().getToken());
        		try {
            		PageTitleCallback titleCallback = new PageTitleCallback() {
						@Override
						public void setPageTitle(final String pageTitle) {
							// Achtung, setPageTitle wird evtl. asynchron aufgerufen, von einem Callback aus
							if (_currentPageTitleCallback == this && pageTitle != null) {
								// The identity check drops titles from loads that a newer
								// fullyLoad has replaced.
								if (loadingBehindOverlay) {
									_previousTitle = pageTitle;
								} else {
									setCurrentTitle(pageTitle);
								}
							}
						}
					};
					_currentPageTitleCallback = titleCallback;
					state.getHandler().createWidget(_clientFactory, state, callback, titleCallback);
        		} catch (final RuntimeException e) {
        			// Synchronous failures in createWidget take the same 404 path as asynchronous
        			// ones.
        			callback.onCreationFailed(e);
        		}				
            }
		});
	}

	/**
	 * Null states and empty hashes are skipped; otherwise the hash is left to the anchor listener,
	 * which scrolls once the anchor exists.
	 */
	private void scrollToTokenStateHash(@Nullable final HistoryTokenState state) {
		if (state == null) {
			return;
		}
		final String hash = state.getTokenIdAndParams().getHash();
		if (ClientStringUtil.hasText(hash)) {
			_contentWithAnchorsAddedEventListener.newHash(hash);
		}
	}

	private static boolean onlyHashChanged(final HistoryTokenState state) {
		TokenUtil.TokenIdAndParams previous = state.getPreviousTokenIdAndParams();
		TokenUtil.TokenIdAndParams current = state.getTokenIdAndParams();
		return onlyHashChanged(current, previous);
	}

	@VisibleForTesting
	static boolean onlyHashChanged(final TokenUtil.TokenIdAndParams current, final TokenUtil.TokenIdAndParams previous) {
		if (previous == null) {
			return false;
		}
		return  Objects.equals(previous.getTokenId(), current.getTokenId()) &&
				Objects.equals(previous.getParams(), current.getParams()) &&
				!Objects.equals(previous.getHash(), current.getHash());
	}
	
    /**
     * Shown for unresolvable tokens; state null means no scrolling, and the 404 title becomes the
     * remembered current title.
     */
    private void show404Page() {
        setWidget(new FourOhFourWidget(_clientFactory), null);
        final String pageTitle404 = I18nMediator.BASIC_CONSTANTS.pageTitle404();
		setCurrentTitle(pageTitle404);
    }
    
    /**
     * Entity handlers get the new params before the widget is built and decide when success is
     * reported; other handlers succeed at once.
     */
    @SuppressWarnings("unchecked")
	private void handleIfEntityChange(final HistoryTokenState state, final AsyncCallback<Void> callback) {
		@SuppressWarnings("rawtypes")
		HistoryItemHandler handler = state.getHandler();
		if (handler instanceof WidgetPartOfEntityHistoryItemHandler) {
			final WidgetPartOfEntityHistoryItemHandler castedHandler = (WidgetPartOfEntityHistoryItemHandler) handler;
			castedHandler.onEntityChanged(state.getTokenIdAndParams().getParams(), callback);
		} else {
			callback.onSuccess(null);
		}
	}

	/**
	 * Each name, lowercased, becomes part of a page-type-* CSS class on the root panel.
	 */
	private enum PageType { START, ENTITY, DEFAULT, SEARCH, PROFILE, ALBUM };
	
    /**
     * Null while the panel is empty; onOverlayCreated uses this to tell deeplinks apart.
     */
    @CheckForNull
    public IsWidget getCurrentWidget() {
        return getPanel().getWidget();
    }

	public CoreApp getCurrentApp() {
		return _currentApp;
	}

	/**
	 * Löst den aktuellen History-Token erneut aus.
	 */
	public void refreshCurrentToken() {
		// Fires a value change for the current token; in onHistoryChanged a token with query
		// parameters that equals the current state is skipped.
		History.fireCurrentHistoryState();
	}

	@Nonnull
	private HistoryItemHandler historyItemHandlerForToken(final HistoryToken token) {
		return _historyHandlerForToken.get(token);
	}

	/**
	 * Entry point once this instance is registered as a History handler.
	 */
	@Override
	public void onValueChange(final ValueChangeEvent<String> event) {
		onHistoryChanged(event.getValue());
	}


    /**
	 * Ersetzt per JSNI den zuletzt gemerkten Hash der angegebenen App.
	 */
	@Nonnull
	private native void replaceMostRecentHashForDeprecatedLink(final String appId, final String hash) ;

	/**
	 * Passes the token from before the current one, which is null until a second history change
	 * has happened.
	 */
	public void restoreMostRecentHashForDeprecatedLink() {
		replaceMostRecentHashForDeprecatedLink(CoreApp.SOCIAL.getAppId().getId(), _previousOriginalToken) ;
	}

}
