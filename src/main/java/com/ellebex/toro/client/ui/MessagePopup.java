/*
 * Shows a dialog with one close button that hides it, plus any buttons added later. setType
 * switches the title text and a style name taken from TYPES. show focuses the current focus
 * button, and showCentral positions the popup before showing it.
 */
package com.ellebex.toro.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.i18n.BasicConstants;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;

public class MessagePopup extends JCDialogBox {

    /**
     * Each constant is an index into TYPES, and setType relies on that order.
     */
    public static final int WARNING = 0;
    public static final int ERROR = 1;
    public static final int INFO = 2;
    public static final int SUCCESS = 3;
    public static final int QUESTION = 4;

    protected static final String DEFAULT_STYLE = "popupModal";

    private final static BasicConstants BASIC = I18nMediator.BASIC;

    private final static String[] TYPES = {"warning", "error", "info", "success", "question"};

    private final JCButton _closeButton;
    private JCButton _focusButton;
    /**
     * Index into TYPES of the applied style; -1 means no type style has been applied yet.
     */
    private int _curType = -1;

    public MessagePopup(final boolean autoHide, final boolean modal) {
        super(autoHide, modal);
        setText(BASIC.info());
        _closeButton = new JCButton(BASIC.close(), (ClickHandler) event -> hide());
        _focusButton = _closeButton;
        addButton(_closeButton);

        setWidget(_container);
    }

    @Override
    public void show() {
        super.show();
        if (_focusButton != null) {
            _focusButton.setFocus(true);
        }
    }

    /**
     * Clears the focus target only if it is the close button, so a button set by addFocusButton
     * keeps receiving focus on show.
     */
    public void hideCloseButton() {
        if (_focusButton == _closeButton) {
            _focusButton = null;
        }
        _buttonPanel.remove(_closeButton);
    }

    /**
     * Example: setType(ERROR) then setType(INFO) first sets the error title and "error" style,
     * then swaps to the info title, removes "error" and adds "info". A value outside 0 to 4 leaves
     * the title unchanged and adds no style.
     */
    public void setType(final int type) {

        if (type > -1 && type < TYPES.length) {
            switch (type) {
            case WARNING:
                setText(BASIC.warningDialogTitle());
                break;
            case ERROR:
                setText(BASIC.errorDialogTitle());
                break;
            case INFO:
                setText(BASIC.infoDialogTitle());
                break;
            case SUCCESS:
                setText(BASIC.successDialogTitle());
                break;
            case QUESTION:
                setText(BASIC.questionDialogTitle());
                break;
            default:
                setText("");
                break;
            }
        }
        if (_curType > -1) {
            removeStyleName(TYPES[_curType]);
        }
        if (type > -1 && type < TYPES.length) {
            addStyleName(TYPES[type]);
        }
        _curType = type;
    }

    public void setMessage(final String message) {
        setMessage(new Label(message));
    }

    public void setMessage(final Widget message) {
        setContent(message);
    }

    public void addFocusButton(final JCButton button) {
        addButton(button);
        _focusButton = button;
    }

    /**
     * Centers horizontally and places the popup a quarter of the remaining height down: in a
     * 1200x800 window a 400x200 popup goes to left 400, top 150.
     */
    public void showCentral() {
        setPopupPositionAndShow((final int offsetWidth, final int offsetHeight) -> {
            final int left = (Window.getClientWidth() - offsetWidth) / 2;
            final int top = (Window.getClientHeight() - offsetHeight) / 4;
            setPopupPosition(left, top);
        });
    }

    @Override
    public void setContent(final IsWidget newcontent) {
        super.setContent(newcontent);
        addContentStyle("message-popup-content");
    }

}
