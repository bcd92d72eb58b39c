/*
 * Turns a failed service call into a localized error popup. showErrorPopup tests the throwable
 * against a fixed chain of exception types and builds an HTML message for the first type that
 * matches. WidgetUtil then shows that message. Where one listed type extends another, the earlier
 * branch wins. Text taken directly from an exception is HTML-escaped before it goes into the HTML
 * widget. Any throwable not in the chain is only logged as a warning and shows no popup.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.model.IllegalEmailException;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.ellebex.toro.util.client.LoggingUtil;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;
import com.google.gwt.user.client.ui.HTML;

import de.braretix.onx.common.shared.i18n.I18nServiceException;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.container.shared.model.ConcurrentUpdateException;
import de.braretix.onx.container.shared.model.ValueEmptyException;
import de.braretix.onx.container.shared.model.ValueTooLargeException;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PopupHelper {

    /**
     * Supplies the no-permission text; every other message comes from the static I18nMediator
     * bundles.
     */
    private final LocalizedMessages _localizedMessages;

    public PopupHelper(final LocalizedMessages localizedMessages) {
        _localizedMessages = localizedMessages;
    }

    @SuppressWarnings("javadoc")
    public void showErrorPopup(final Throwable cause) {

        String msg;

        if (cause instanceof PermissionDeniedException) {
            // The detail is appended in parentheses only when the localized message is non-empty.
            // For example, the detail "doc 7" gives "<no-permission text> (doc 7)"; without a
            // detail, the plain text is used.
            if (cause.getLocalizedMessage() != null && cause.getLocalizedMessage().length() > 0) {
                msg = _localizedMessages.basicConstants().noPermission() + " ("
                    + SafeHtmlUtils.htmlEscape(cause.getLocalizedMessage()) + ")";
            } else {
                msg = _localizedMessages.basicConstants().noPermission();
            }
        } else if (cause instanceof WrongPasswordException) {
            msg = I18nMediator.EXCEPTION.wrongPasswordSupplied();
        } else if (cause instanceof IncompatibleRemoteServiceException) {
            // This is the only branch that logs at error level with a stack trace, and it logs
            // before the message is built.
            logWithTrace("incompatible remote service", cause);
            msg = I18nMediator.EXCEPTION.incompatibleRemoteService();
        } else if (cause instanceof IllegalEmailException) {
            IllegalEmailException e = (IllegalEmailException) cause;
            // The email and the pattern may each be null; htmlEscapeNullable passes null through
            // unchanged instead of escaping it.
            msg = I18nMediator.EXCEPTION_MSG.illegalEmail(htmlEscapeNullable(e.getEmail()), htmlEscapeNullable(e.getPattern()));
        } else if (cause instanceof InvalidIdServiceException) {
            msg = I18nMediator.EXCEPTION.objectDoesntExist();
        } else if (cause instanceof ValidationException) {
            ValidationException e = (ValidationException) cause;
            // Escapes the message first and then turns each newline into a break tag, so "a"
            // newline "b" shows as two lines. The regex is an escaped newline, so it matches a
            // literal newline character.
            msg = SafeHtmlUtils.htmlEscape(e.getMessage()).replaceAll("\\\n", "<br/>");
        } else if (cause instanceof ValidatableException) {
            // Collects every error message across all fields and resolves each one through
            // I18nMediator. A null map gives an empty message, and that empty message is still
            // shown in a popup.
            Map<String, Collection<ValidationError>> errors = ((ValidatableException) cause).getErrors();
            StringBuilder sb = new StringBuilder();
            if (errors != null) {
                // Breaks go between messages within a field and between fields, but never after
                // the last one, so {a:[m1,m2], b:[m3]} gives "m1<br/>m2<br/>m3". An empty field
                // followed by another field still adds a break, so {a:[], b:[m3]} gives "<br/>m3".
                for (Iterator<Collection<ValidationError>> it = errors.values().iterator(); it.hasNext();) {
                    for (Iterator<ValidationError> it2 = it.next().iterator(); it2.hasNext();) {
                        sb.append(I18nMediator.resolveMessage(it2.next().getMessage()));
                        if (it2.hasNext()) {
                            sb.append("<br/>");
                        }
                    }
                    if (it.hasNext()) {
                        sb.append("<br/>");
                    }
                }
            }
            msg = sb.toString();
        } else if (cause instanceof I18nServiceException) {
            msg = I18nMediator.resolveMessage(((I18nServiceException) cause).getI18nMessage());
        } else if (cause instanceof ConcurrentUpdateException) {
            msg = I18nMediator.ENTITY_VERSION_CONSTANTS.contentNotUpToDate();
        } else if (cause instanceof ConcurrentModificationException) {
            msg = I18nMediator.ENTITY_VERSION_CONSTANTS.contentNotUpToDate();
        } else if (cause instanceof ValueTooLargeException) {
            msg = I18nMediator.EXCEPTION.valueTooLarge();
        } else if (cause instanceof ValueEmptyException) {
            msg = I18nMediator.EXCEPTION.valueEmpty();
        } else if (cause instanceof ServiceException) {
            logWarn("handleFailure", cause);
            msg = I18nMediator.EXCEPTION.serviceException() + "\n" + htmlEscapeNullable(cause.getMessage());
        } else {
            logWarn("handleFailure", cause);
            // Throwables the chain does not recognise are logged only; returning here means no
            // popup appears.
            return;
        }

        // The HTML widget treats msg as markup, which is why exception text is escaped in the
        // branches above.
        WidgetUtil.showPopUp(1, new HTML(msg));
    }

    /**
     * Null stays null. In the service-exception branch, string concatenation then renders it as
     * "null".
     */
    private static String htmlEscapeNullable(final String text) {
        return text == null ? null : SafeHtmlUtils.htmlEscape(text);
    }

    private void logWarn(final String string, final Throwable e) {
        // Logs at warning level with the exception's string form and its message, but with no
        // stack trace.
        LoggingUtil.warn(this, string + " threw a " + e.toString() + ": " + e.getMessage());
    }

    private void logWithTrace(final String s, final Throwable e) {
        LoggingUtil.error(this, s + " threw a " + e.toString() + ": " + e.getMessage(), e);
    }
}
