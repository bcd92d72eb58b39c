/*
 * Shows HTML content in a dialog whose scroll area fills the browser window, minus a fixed margin
 * on each side. The constructor creates the content widget, binds the UiBinder template and puts
 * the result into the dialog. setContent fills that widget. show sizes the scroll panel from the
 * current window size, then centres the dialog.
 */
package de.braretix.onx.wikieditor.presentation.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.common.presentation.client.ui.UserGeneratedHtml;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WikiFullscreenViewImpl implements WikiFullscreenView {
    @UiTemplate("templates/WikiFullscreenViewImpl.ui.xml")
    interface WikiFullscreenViewImplUIBinder extends UiBinder<Widget, WikiFullscreenViewImpl> {
    }
    private static final int POPUP_MARGIN = 40;
    private static final WikiFullscreenViewImplUIBinder UI_BINDER = GWT.create(WikiFullscreenViewImplUIBinder.class);

    @UiField
    ScrollPanel _scrollPanel;

    @UiField(provided = true)
    UserGeneratedHtml _content;

    private final JCDialogBox _popup = new JCDialogBox(false, true, JCDialogBox.Size.UNRESTRICTED);

    public WikiFullscreenViewImpl(final EventManager eventManager) {
        // This must be assigned before createAndBindUi below: the field is marked provided, so the
        // template uses this instance and does not create its own.
        _content = new UserGeneratedHtml(eventManager);
        _popup.setContent((IsWidget) UI_BINDER.createAndBindUi(this));
    }

    @Override
    public void show() {
        // The window size is read on every call, so a resize between calls is picked up. For
        // example, a 1280x800 window with a margin of 40 gives a 1200x720 scroll panel.
        _scrollPanel.setPixelSize(Window.getClientWidth() - POPUP_MARGIN * 2,
                Window.getClientHeight() - POPUP_MARGIN * 2);
        _popup.center();
    }

    @Override
    public void setContent(final SafeHtml content) {
        _content.setHTML(content);
    }

    @Override
    public void hide() {
    }
}
