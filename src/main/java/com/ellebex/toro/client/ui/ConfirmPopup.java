/*
 * Shows a question dialog with accept and deny buttons and, when a cancel text is given, a third
 * cancel button. Each button is bound to its own DeletegatingHideClickHandler. That handler runs
 * the handlers registered for its button, hides the popup when it has none or when autoHide is
 * set, and then marks the popup as answered. The answered flag is shared by all three handlers, so
 * only the first click on any button runs handlers. The static factories choose the content widget
 * (a Label for plain text, HTML in the H variants) and the button texts.
 */
package com.ellebex.toro.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.i18n.BasicConstants;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class ConfirmPopup extends JCDialogBox {

    private final static BasicConstants BASIC = I18nMediator.BASIC;

    private final static String DEFAULT_STYLE = "popupModal";
    private final static String DEFAULT_STYLE_3_BUTTON = DEFAULT_STYLE + "3Button";
    private final static String DEFAULT_HEADING = BASIC.frage();

    /**
     * Two identity-compared sentinel values; the private constructor means makeConfirmPopup can
     * only receive OK_CANCEL, YES_NO or null.
     */
    public final static class ButtonType {

        public final static ButtonType OK_CANCEL = new ButtonType();
        public final static ButtonType YES_NO = new ButtonType();

        private ButtonType() {
        }
    }

    private final JCButton _acceptButton;
    private final JCButton _denyButton;
    private final JCButton _cancelButton;
    private final boolean _autoHide;
    /**
     * Shared by the three handlers; once true, every later button click returns at once.
     */
    private boolean _clickAlreadyHandled = false;

    private final DeletegatingHideClickHandler _cancelHandler = new DeletegatingHideClickHandler();
    private final DeletegatingHideClickHandler _acceptHandler = new DeletegatingHideClickHandler();
    private final DeletegatingHideClickHandler _denyHandler = new DeletegatingHideClickHandler();

    private class DeletegatingHideClickHandler implements ClickHandler {

        private final List<ClickHandler> _clickHandlers = new ArrayList<>();

        public DeletegatingHideClickHandler() {
            this(null);
        }

        public DeletegatingHideClickHandler(final ClickHandler delegate) {
            if (delegate != null) {
                _clickHandlers.add(delegate);
            }
        }

        /**
         * Example: with autoHide false and one accept handler, the handler runs, the popup stays
         * open, and accept and deny become invisible; with no handler at all the popup hides
         * anyway, so a click always has a visible effect.
         */
        @Override
        public void onClick(final ClickEvent event) {
            if (_clickAlreadyHandled) {
                return;
            }

            for (final ClickHandler handler : _clickHandlers) {
                handler.onClick(event);
            }
            if (_clickHandlers.isEmpty() || _autoHide) {
                hide();
            }
            disableButtons();
        }

        public void addClickHandler(final ClickHandler handler) {
            if (handler != null) {
                _clickHandlers.add(handler);
            }
        }

        /**
         * The cancel button stays visible, but the shared flag already makes its clicks do
         * nothing.
         */
        private void disableButtons() {
            _clickAlreadyHandled = true;
            _acceptButton.setVisible(false);
            _denyButton.setVisible(false);
        }

    }

    protected ConfirmPopup(final Widget message, @Nullable final ClickHandler onAccept,
        @Nullable final ClickHandler onDeny, @Nullable final ClickHandler onCancel, final String acceptText,
        final String denyText, final String cancelText) {
        this(message, onAccept, onDeny, onCancel, acceptText, denyText, cancelText, true);
    }

    /**
     * Handlers are added after each button is built; the order does not matter because each
     * delegating handler reads its list only when clicked.
     */
    protected ConfirmPopup(final Widget message, @Nullable final ClickHandler onAccept,
        @Nullable final ClickHandler onDeny, @Nullable final ClickHandler onCancel, final String acceptText,
        final String denyText, final String cancelText, boolean autoHide) {

        super(false, true);
        setCloseIconVisible(false);
        _autoHide = autoHide;
        addContentStyle(DEFAULT_STYLE + " question");
        setText(DEFAULT_HEADING);
        setContent(message);

        _acceptButton = new JCButton(acceptText, _acceptHandler);
        if (onAccept != null) {
            _acceptHandler.addClickHandler(onAccept);
        }
        _denyButton = new JCButton(denyText, _denyHandler);
        if (onDeny != null) {
            _denyHandler.addClickHandler(onDeny);
        }
        addButton(_acceptButton);
        addButton(_denyButton);
        // Without cancelText no cancel button exists and _cancelButton stays null, so the
        // three-text setButtonTexts needs a popup built with a cancel text.
        if (cancelText != null) {
            _container.addStyleName(DEFAULT_STYLE_3_BUTTON);
            _cancelButton = new JCButton(cancelText, _cancelHandler);
            if (onCancel != null) {
                _cancelHandler.addClickHandler(onCancel);
            }
            addButton(_cancelButton);
        } else {
            _cancelButton = null;
        }

    }

    protected ConfirmPopup(final Widget message, final ClickHandler onAccept, final ClickHandler onDeny,
        final String acceptText, final String denyText, boolean autoHide) {
        this(message, onAccept, onDeny, null, acceptText, denyText, null, autoHide);
    }

    /**
     * No handlers are given, so both buttons only hide the popup, because an empty handler list
     * always triggers hide.
     */
    public static ConfirmPopup makeConfirmPopup(final Widget middle, final String acceptText, final String denyText) {
        return new ConfirmPopup(middle, (ClickHandler) null, (ClickHandler) null, acceptText, denyText, true);
    }

    public static ConfirmPopup makeConfirmPopup(final String text, @Nullable ClickHandler onAccept) {
        return makeConfirmPopup(new Label(text), onAccept, null, ButtonType.OK_CANCEL, true);
    }

    public static ConfirmPopup makeConfirmPopup(final String text, boolean autoHide) {
        return makeConfirmPopup(new Label(text), null, null, ButtonType.OK_CANCEL, autoHide);
    }

    public static ConfirmPopup makeConfirmPopup(final String text, @Nullable ClickHandler onAccept,
        @Nullable ClickHandler onDeny, final ButtonType buttonType) {
        return makeConfirmPopup(new Label(text), onAccept, onDeny, buttonType, true);
    }

    public static ConfirmPopup makeConfirmPopup(final Widget middle, @Nullable ClickHandler onAccept) {
        return makeConfirmPopup(middle, onAccept, null, ButtonType.OK_CANCEL, true);
    }

    /**
     * OK_CANCEL gives the ok and abbrechen texts and YES_NO the ja and nein texts from BASIC; any
     * other value, which can only be null, throws IllegalArgumentException.
     */
    public static ConfirmPopup makeConfirmPopup(final Widget middle, @Nullable ClickHandler onAccept,
        @Nullable ClickHandler onDeny, final ButtonType buttonType, boolean autoHide) {
        final String acceptText, denyText;
        if (buttonType == ButtonType.OK_CANCEL) {
            acceptText = BASIC.ok();
            denyText = BASIC.abbrechen();
        } else if (buttonType == ButtonType.YES_NO) {
            acceptText = BASIC.ja();
            denyText = BASIC.nein();
        } else {
            throw new IllegalArgumentException("ButtonType " + buttonType + " ist unbekannt");
        }
        return new ConfirmPopup(middle, onAccept, onDeny, acceptText, denyText, autoHide);
    }

    public static ConfirmPopup makeConfirmPopup(final String text, @Nullable ClickHandler onAccept,
        @Nullable ClickHandler onDeny, final String acceptLabel, final String denyLabel) {
        return new ConfirmPopup(new Label(text), onAccept, onDeny, acceptLabel, denyLabel, true);
    }

    /**
     * Unlike makeConfirmPopup, the text is parsed as HTML markup instead of being shown as plain
     * text.
     */
    public static ConfirmPopup makeConfirmPopupH(final String text, @Nullable ClickHandler onAccept,
        @Nullable ClickHandler onDeny, final String acceptLabel, final String denyLabel) {
        return new ConfirmPopup(new HTML(text), onAccept, onDeny, acceptLabel, denyLabel, true);
    }

    /**
     * The only factory with a cancel button; it goes through the seven-argument constructor, so
     * autoHide is true.
     */
    public static ConfirmPopup makeConfirmPopupH(final String text, @Nullable ClickHandler onAccept,
        @Nullable ClickHandler onDeny, @Nullable ClickHandler onCancel, final String acceptLabel,
        final String denyLabel, final String abortLabel) {
        return new ConfirmPopup(new HTML(text), onAccept, onDeny, onCancel, acceptLabel, denyLabel, abortLabel);
    }

    public void setButtonTexts(final String confirmText, final String denyText) {
        _acceptButton.setText(confirmText);
        _denyButton.setText(denyText);
    }

    public void setButtonTexts(final String confirmText, final String denyText, final String abortText) {
        setButtonTexts(confirmText, denyText);
        _cancelButton.setText(abortText);
    }

    /**
     * Handlers run in the order added, after any passed at construction; null is ignored.
     */
    public void addOnAcceptClickHandler(final ClickHandler listener) {
        _acceptHandler.addClickHandler(listener);
    }

    public void addOnDenyClickHandler(final ClickHandler listener) {
        _denyHandler.addClickHandler(listener);
    }

    /**
     * On a popup without a cancel button the handler is stored, but no button can trigger it.
     */
    public void addOnCancelClickHandler(final ClickHandler listener) {
        _cancelHandler.addClickHandler(listener);
    }

    public void setText(final Widget w) {
        this.setContent(w);
    }

    /**
     * Overrides the dialog's setText so a string becomes HTML content; the constructor's
     * setText(DEFAULT_HEADING) call also dispatches here, and the following setContent(message)
     * then replaces that content.
     */
    @Override
    public void setText(final String s) {
        this.setContent(new HTML(s));
    }

}
