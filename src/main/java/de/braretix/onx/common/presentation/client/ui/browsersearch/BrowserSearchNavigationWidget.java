package de.braretix.onx.common.presentation.client.ui.browsersearch;

import com.ellebex.toro.client.event.GlobalEventManager;
import com.github.gwtbootstrap.client.ui.TextBox;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.ScriptInjector;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.util.StringUtil;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Popup-Widget making it possible to navigate to found text through implemented browser
 * function window.find.
 * Also the search matches in the document will be highlighted.
 */
public final class BrowserSearchNavigationWidget extends PopupPanel {

    /**
     * Only one popup exists. It is created on the first showPopup call and reused after that.
     */
    private static volatile BrowserSearchNavigationWidget _instance;

    private static final BrowserSearchNavigationWidgetUiBinder UI_BINDER = GWT.create(
                                                                               BrowserSearchNavigationWidgetUiBinder.class);

    @UiField TextBox _searchInput;

    private BrowserSearchNavigationWidget() {
        // Auto-hide on and modal off: a click outside closes the popup, and the rest of the page
        // stays usable.
        super(true, false);
        setWidget(UI_BINDER.createAndBindUi(this));

        addStyleName("browser-search-navigation-popup");

        // However the popup closes, the highlights it added to the page body are removed.
        addCloseHandler(new CloseHandler<PopupPanel>() {
            @Override
            public void onClose(final CloseEvent<PopupPanel> event) {
                removeHighlight();
            }
        });
        _searchInput.addKeyDownHandler(new KeyDownHandler() {
            @Override
            public void onKeyDown(final KeyDownEvent event) {
                if(event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
                    search();
                }
            }
        });

        // The highlight script is injected into $wnd, not the module's own frame, because
        // executeSearch and removeHighlight call it through $wnd.$. This runs once per instance,
        // so once in total.
        final BrowserSearchBundle bundle = GWT.create(BrowserSearchBundle.class);
        ScriptInjector.fromString(bundle.jQueryHighlight().getText()).setWindow(rootWindow()).inject();
    }

    /**
     *         show the popup
     * @param searchText the search text which should be filled in search input
     * @param stealFocus if the search input should be focused
     * @param cursorPosition the position of cursor
     */
    public static void showPopup(@Nullable final String searchText, final boolean stealFocus, final int cursorPosition) {
        if(_instance == null) {
            _instance = new BrowserSearchNavigationWidget();
        }
        _instance.show(searchText, stealFocus, cursorPosition);
    }

    /**
     * show popup
     * @param searchText the search text which should be filled in search input
     * @param stealFocus if the search input should be focused
     * @param cursorPosition the position of cursor
     */
    public void show(@Nullable final String searchText, final boolean stealFocus, final int cursorPosition) {
        // Null or blank text hides the popup instead of showing it with an empty input.
        if(StringUtil.isBlank(searchText)) {
            _searchInput.setText("");
            hide();
        }
        else {
            _searchInput.setText(searchText.trim());
            search();
            super.show();
            if(stealFocus) {
                _searchInput.setFocus(true);
                // The cursor is set after focusing, so the caller's caret position carries over
                // into this input.
                _searchInput.setCursorPos(cursorPosition);
            }
        }
    }

    /**
     * Overwrite the {@link PopupPanel#onPreviewNativeEvent(com.google.gwt.user.client.Event.NativePreviewEvent)} method. Popup should be
     * autohidden unless the user clicks on the browser scroll bar. This click should not hide the
     * popup. {@link PopupPanel} does not allow of giving an option for that.
     *
     * @param event the native complete event
     */
    @Override
    protected void onPreviewNativeEvent(final Event.NativePreviewEvent event) {
        // Auto-hide is decided again for every event. A press on the page scrollbar turns it off.
        // Any other event turns it back on before the base class handles the event.
        if(isScrollbarClickEvent(event)) {
            setAutoHideEnabled(false);
        }
        else {
            setAutoHideEnabled(true);
        }
        super.onPreviewNativeEvent(event);
    }

    /**
     * Returns true only for a mousedown, click or touchstart that is not canceled and whose target
     * is the root HTML element.
     */
    private boolean isScrollbarClickEvent(@Nonnull final Event.NativePreviewEvent previewEvent) {
        if(previewEvent.isCanceled() || previewEvent.getNativeEvent() == null) {
            return false;
        }

        final Event event = Event.as(previewEvent.getNativeEvent());
        if(event.getTypeInt() == Event.ONMOUSEDOWN || event.getTypeInt() == Event.ONCLICK || //NOPMD
           event.getTypeInt() == Event.ONTOUCHSTART) { //NOPMD
            // Event targets that are not elements are never treated as scrollbar clicks.
            if(!Element.is(event.getEventTarget())) {
                return false;
            }
            final Element element = Element.as(event.getEventTarget());
            return "HTML".equals(element.getTagName());
        }
        return false;
    }


    @UiHandler("_searchAnchor")
    void onSearchClicked(final @Nonnull ClickEvent e) {
        search();
    }

    /**
     * Blank input clears earlier highlights instead of searching for whitespace.
     */
    private void search() {
        final String searchFor = _searchInput.getText();
        if(StringUtil.isBlank(searchFor)) {
            removeHighlight();
        }
        else {
            executeSearch(searchFor.trim());
        }
    }

    @UiHandler("_previousAnchor")
    void onPreviousClicked(final @Nonnull ClickEvent e) {
        executePrevious();
        //make sure that entity component scrolls to the start position
        GlobalEventManager.getInstance().fireAdjustEntityScrollPosition(0);
    }

    @UiHandler("_nextAnchor")
    void onNextClicked(final @Nonnull ClickEvent e) {
        executeNext();
        //make sure that entity component scrolls to the start position
        GlobalEventManager.getInstance().fireAdjustEntityScrollPosition(0);
    }

    @UiHandler("_closeAnchor")
    void onCloseClicked(final @Nonnull ClickEvent e) {
        hide();
    }

    @Nonnull
    private native JavaScriptObject rootWindow() /*-{
        return $wnd;
    }-*/;

    /**
     * @param searchFor the searchFor
     */
    private native void executeSearch(@Nonnull String searchFor) /*-{
        $wnd.$("body").highlight(searchFor, { align: 'center'});
    }-*/;

    private native void removeHighlight() /*-{
        $wnd.$("body").unhighlight({align: 'center'});
    }-*/;

    private String currentSearchText() {
        return _searchInput.getText().trim();
    }

    private native void executeNext() /*-{
        if($wnd.find(this.@de.braretix.onx.common.presentation.client.ui.browsersearch.BrowserSearchNavigationWidget::currentSearchText()(), false, false)) {

        }
    }-*/;

    private native void executePrevious() /*-{
        if($wnd.find(this.@de.braretix.onx.common.presentation.client.ui.browsersearch.BrowserSearchNavigationWidget::currentSearchText()(), false, true)) {

        }
    }-*/;

    @UiTemplate ("templates/BrowserSearchNavigationWidget.ui.xml")
    interface BrowserSearchNavigationWidgetUiBinder extends UiBinder<Widget, BrowserSearchNavigationWidget> {
    }
}
