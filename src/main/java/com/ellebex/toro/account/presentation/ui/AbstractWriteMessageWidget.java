/*
 * Dialog for writing a message, with an optional recipient row, a subject box, and a
 * length-limited body with a character counter. Send runs validate and shows any collected errors
 * in a popup. Otherwise, if the subject is blank, it first asks for confirmation; it then disables
 * the inputs, shows a loading dialog and hands subject and body to the subclass's sendMessage with
 * a shared callback. That callback closes the dialog and refreshes the parent on success, or
 * re-enables the inputs on failure. Cancel asks before discarding typed text.
 */
package com.ellebex.toro.account.presentation.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.Mediated;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.client.ui.RemainingTextAreaWidget;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.presentation.ui.LoadingDialog;
import com.ellebex.toro.common.shared.i18n.BasicConstants;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.common.shared.util.StringUtil;

import javax.annotation.Nullable;
import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * T is the recipient widget a subclass supplies. It may be null, and then no recipient row is
 * added.
 */
public abstract class AbstractWriteMessageWidget<T extends Widget> extends JCDialogBox {
    private static final BasicConstants BASIC = I18nMediator.BASIC;

    /**
     * Used as the text box's max length and also when a subject is set from code.
     */
    private static final int MAX_SUBJECT_LEN = 255;

    protected final T _additionalToWidget;

    /**
     * Read once from the host properties at construction. It sets the counter, the text area limit
     * and the length check in validate.
     */
    private final int _maxChars;
    private final FlexTable _form = new FlexTable();
    private final RemainingTextAreaWidget _msgBody;
    private final TextBox _subject = new TextBox();
    private final LoadingDialog _loadingDialog = new LoadingDialog();
    private final JCButton _sendBtn = new JCButton(BASIC.absenden(), new SendClickHandler());

    /**
     * Gets update after a successful send. It may be null.
     */
    private final Mediated _parent;

    /**
     * Called from the constructor, so an override must not use the subclass's own fields, which
     * are not yet assigned at that point.
     */
    protected abstract String getPopUpTitle();

    public AbstractWriteMessageWidget(final Mediated parent, @Nullable final T additionalToWidget) {
        super(false, true);
        _additionalToWidget = additionalToWidget;
        _maxChars = HostPropertiesMediator.getHostPropertiesBean().getMaxDirectMessageLength();
        _parent = parent;

        // Starts as max/max, for example 500/500 for a limit of 500. The label is handed to the
        // text area widget.
        final Label charCount = new Label(Integer.toString(_maxChars) + "/" + Integer.toString(_maxChars));
        charCount.setStyleName("smallText");

        _subject.setMaxLength(MAX_SUBJECT_LEN);
        this._msgBody = new RemainingTextAreaWidget(_maxChars, charCount);

        // Rows are appended in order, so the recipient row, when present, comes first, followed by
        // subject and message.
        if (additionalToWidget != null) {
            addWidgetRow(new Label(BASIC.empfaenger() + ":"), additionalToWidget);
        }
        _sendBtn.addStyleName("msgSendBtn");
        addWidgetRow(new Label(BASIC.betreff() + ":"), _subject);

        final VerticalPanel vp = new VerticalPanel();
        vp.add(_msgBody);
        vp.add(charCount);
        addWidgetRow(new Label(BASIC.message() + ":"), vp);

        addButton(_sendBtn);
        addButton(new JCButton(BASIC.abbrechen(), new ConfirmHandler()));
        _form.addStyleName("writeMessage");
        setContent(_form);
        setText(getPopUpTitle());
    }

    /**
     * Turned off while a send is in flight and back on after a failure. The cancel button stays
     * active throughout.
     */
    private void enableInputFields(final boolean active) {
        _subject.setEnabled(active);
        _msgBody.setEnabled(active);
        _sendBtn.setEnabled(active);
    }

    /**
     * Appends a row at the current row count, with the label top-aligned in column 0 and the input
     * in column 1.
     */
    private void addWidgetRow(final Widget key, final Widget input) {
        final int row = _form.getRowCount();
        _form.setWidget(row, 0, key);
        _form.setWidget(row, 1, input);
        _form.getCellFormatter().setStyleName(row, 0, "description");
        _form.getCellFormatter().setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_TOP);
        _form.getCellFormatter().setStyleName(row, 1, "value");
    }

    /**
     * True if either the body or the subject has text. Cancel uses this to decide whether it needs
     * confirmation.
     */
    private boolean isModified() {
        return ClientStringUtil.hasText(_msgBody.getText())
                || ClientStringUtil.hasText(_subject.getText());
    }

    private final class SendClickHandler implements ClickHandler {

        /**
         * Errors are gathered line by line into one string. If there are any, they are escaped,
         * newlines become br tags, and nothing is sent.
         */
        @Override
        public void onClick(final ClickEvent event) {
            final StringBuilder errorBuilder = new StringBuilder();
            validate(errorBuilder);
            final String errors = errorBuilder.toString();
            if (ClientStringUtil.hasText(errors)) {
                WidgetUtil.showPopUp(1, new HTML(SafeHtmlUtils.htmlEscape(errors).replaceAll("\n", "<br />")));
            } else {
                // The actual send. It runs directly, or as the confirm action of the blank-subject
                // popup.
                final ClickHandler doSend = new ClickHandler() {
                    @Override
                    public void onClick(final ClickEvent eventInner) {
                        enableInputFields(false);
                        _loadingDialog.center();
                        sendMessage(_subject.getText(), _msgBody.getText(), _sendMsgErrorHandlingAsyncCallback);
                    }
                };
                // A blank subject only needs confirmation; it is not an error.
                if (StringUtil.isBlank(_subject.getText())) {
                    final ConfirmPopup p = ConfirmPopup.makeConfirmPopup(I18nMediator.BASIC_MESSAGES.sureYouWantToSendMsgWithout(BASIC.betreff()), doSend);
                    p.show();
                } else {
                    // Passed a null event, which the handler does not read.
                    doSend.onClick(null);
                }
            }

        }
    }

    private class ConfirmHandler implements ClickHandler {
        @Override
        public void onClick(final ClickEvent event) {
            // Cancel closes at once when nothing is typed. Otherwise a confirm popup offers
            // discarding, which hides the dialog, or going on writing.
            if (isModified()) {
                final ConfirmPopup confirm = ConfirmPopup
                        .makeConfirmPopup(BASIC.looseChangesOnClose(), new ClickHandler() {
                            @Override
                            public void onClick(final ClickEvent eventInner) {
                                hide();
                            }
                        }, null, BASIC.looseChanges(), BASIC.weiterschreiben());
                confirm.show();
            } else {
                hide();
            }
        }
    }

    /**
     * Shared by every send. On success it hides the loading dialog and the form, shows a popup and
     * updates the parent. On failure it brings the inputs back so the user can retry, then passes
     * the error to the base class.
     */
    private final ErrorHandlingAsyncCallback<Void> _sendMsgErrorHandlingAsyncCallback = new ErrorHandlingAsyncCallback<Void>() {
        @Override
        public void handleSuccess(final Void result) {

            _loadingDialog.hide();
            hide();
            WidgetUtil.showPopUp(2, BASIC.nachrichtGesendet());
            if (_parent != null) {
                _parent.update();
            }
        }

        @Override
        public void handleFailure(final Throwable ex) {
            _loadingDialog.hide();
            enableInputFields(true);
            super.handleFailure(ex);
        }
    };

    /**
     * The subject goes through limitStringWithDots with the 255 limit before it is shown.
     */
    public void setSubject(final String subject) {
        _subject.setText(StringUtil.limitStringWithDots(subject, MAX_SUBJECT_LEN));
    }

    /**
     * Unlike setSubject, the body is not cut here. An overlong body is caught by validate at send
     * time.
     */
    public void setMsgBody(final String body) {
        _msgBody.setText(body);
        _msgBody.setCursorPos(0);
    }

    /**
     * Subclasses add their own checks and must call super so the body checks still run. A blank
     * body and an overlong body are exclusive errors, and each appended message ends with a
     * newline. For example, 501 characters with a limit of 500 adds the too-long message.
     */
    @OverridingMethodsMustInvokeSuper
    protected void validate(final StringBuilder errorBuilder) {
        if (StringUtil.isBlank(_msgBody.getText())) {
            errorBuilder.append(BASIC.sendingEmptyMessagesNotPossible()).append("\n");
        } else if (_msgBody.getText().length() > _maxChars) {
            errorBuilder.append(I18nMediator.BASIC_MESSAGES.messageTextTooLong(_maxChars)).append(
                    "\n");
        }

    }

    /**
     * Must end by calling the callback, since only its handlers hide the loading dialog and
     * re-enable the inputs.
     */
    protected abstract void sendMessage(final String subject, final String body, final AsyncCallback<Void> callback);
}
