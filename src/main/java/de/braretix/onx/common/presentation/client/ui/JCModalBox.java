/*
 * Wraps a modal, non-auto-hiding GWT DialogBox with glass and stacks a header (close icon and
 * title), an error area, a content panel, a footer and a hidden spinner inside it. Callers fill
 * the content and footer through the getters, and show() centers the box. The close icon and every
 * cancel link go through onClose, which runs the registered CloseHandlers in the order they were
 * added and then hides the box. Calling hide() directly skips the handlers.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JCModalBox {

    /**
     * The first argument is autoHide (false) and the second is modal (true).
     */
    private final DialogBox _dialogBox = new DialogBox(false, true);
    private final Panel _header = new FlowPanel();
    private final Label _title = new Label();
    /**
     * Renders as the multiplication sign ×, used as the close glyph.
     */
    private final Label _closeIcon = new Label("\u00D7");
    private final Panel _error = new FlowPanel();
    private final Panel _content = new FlowPanel();
    private final Panel _footer = new FlowPanel();
    private final FlowPanel _progressIndicator = new FlowPanel();

    /**
     * Keeps registration order, and a handler added twice runs twice.
     */
    private final List<CloseHandler> _closeHandlers = new LinkedList<CloseHandler>();

    public JCModalBox(final String title) {
        final Panel container = new FlowPanel();
        _progressIndicator.add(new WaitSpinner(IconSize.FOUR_TIMES));
        _progressIndicator.addStyleName("progress-indicator");
        _progressIndicator.setVisible(false);

        // DialogBox: always use glass if modal
        _dialogBox.setGlassEnabled(true);
        _title.setText(title);
        _header.add(_closeIcon);
        _header.add(_title);
        container.add(_header);
        container.add(_error);
        container.add(_content);
        _footer.addStyleName("jc-modal-footer");
        container.add(_footer);
        container.add(_progressIndicator);
        _dialogBox.add(container);

        _dialogBox.addStyleName("jc-modal-box");
        _closeIcon.addStyleName("jc-modal-close");
        _title.addStyleName("jc-modal-title");

        _closeIcon.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                onClose();
            }
        });

    }

    private void onClose() {
        // The handlers run before hide(), so the box is still showing while they execute.
        for (final CloseHandler h : _closeHandlers) {
            h.onClose();
        }
        hide();
    }

    public void addCloseHandler(final CloseHandler handler) {
        _closeHandlers.add(handler);
    }

    public void hide() {
        _dialogBox.hide();
    }

    public void show() {
        // DialogBox.center() both shows and centers the box.
        _dialogBox.center();
    }

    @Nonnull
    public Panel getContent() {
        return _content;
    }

    @Nonnull
    public Panel getFooter() {
        return _footer;
    }

    public void showProgressIndicator(final boolean visible) {
        _progressIndicator.setVisible(visible);
    }

    /**
     * Errors pile up, and each call adds another label until clearErrors() empties the area.
     */
    public void error(final String message) {
        final Label errorLabel = new Label(message);
        errorLabel.addStyleName("error-message");
        errorLabel.addStyleName("general-error-message");

        _error.add(errorLabel);
    }

    public void clearErrors() {
        _error.clear();
    }

    /**
     * Each call adds another link to the footer.
     */
    public void addCancelLink(final String label) {
        final Anchor cancelLink = new Anchor(label);
        cancelLink.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                onClose();
            }
        });
        _footer.add(cancelLink);
    }

    public interface CloseHandler {
        void onClose();
    }

}
