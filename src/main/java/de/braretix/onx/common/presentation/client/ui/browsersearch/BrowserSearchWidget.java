/*
 * Provides a search box with a search link that hands the entered text to the shared
 * BrowserSearchNavigationWidget popup. Pressing Enter and clicking the link both go through
 * onSearch. They differ only in whether the popup should take keyboard focus. The box's cursor
 * position is passed along, so the popup's own input can put the caret at the same offset.
 */
package de.braretix.onx.common.presentation.client.ui.browsersearch;

import com.github.gwtbootstrap.client.ui.TextBox;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.util.StringUtil;

import javax.annotation.Nonnull;

/**
 * Useful composite widget allowing user to search for text and navigate to
 * results.
 * <p>
 * The search itself is handled by {@link BrowserSearchNavigationWidget}.
 * @see BrowserSearchNavigationWidget
 *
 */
public class BrowserSearchWidget extends Composite {

    /**
     * Created once per class and shared by every instance; each constructor call still builds its
     * own widget tree from it.
     */
    private static final BrowserSearchWidgetUIBinder UI_BINDER = GWT.create(
                                                                     BrowserSearchWidgetUIBinder.class);

    @UiField TextBox _searchInput;

    public BrowserSearchWidget() {
        final Widget rootWidget = UI_BINDER.createAndBindUi(this);
        initWidget(rootWidget);
        // Enter searches with focus transfer, so the user keeps typing in the popup's input rather
        // than in this box.
        _searchInput.addKeyDownHandler(new KeyDownHandler() {

            @Override
            public void onKeyDown(final KeyDownEvent event) {
                if(event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
                    onSearch(true);
                }
            }
        });
    }

    @UiHandler("_searchAnchor")
    void onSearchClicked(final @Nonnull ClickEvent e) {
        // A click passes false, so focus stays where it is and is not moved into the popup.
        onSearch(false);
    }

    private void onSearch(final boolean transferFocus) {
        final String searchFor = _searchInput.getText();

        // Only empty text is skipped here. Whitespace-only text such as "  " still reaches
        // showPopup, whose blank check clears the popup's input and hides the popup instead of
        // showing it.
        if(!StringUtil.isEmpty(searchFor)) {
            BrowserSearchNavigationWidget.showPopup(searchFor, transferFocus, _searchInput.getCursorPos());
        }
    }

    @UiTemplate ("templates/BrowserSearchWidget.ui.xml")
    interface BrowserSearchWidgetUIBinder extends UiBinder<Widget, BrowserSearchWidget> {
    }
}
