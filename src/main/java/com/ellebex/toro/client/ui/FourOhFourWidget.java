/*
 * Shows a localized invalid-link message and a history link back to the start page. The second
 * constructor also appends a hidden label holding a Throwable's messages, and logs the same text
 * with class names through LoggingUtil.
 */
package com.ellebex.toro.client.ui;

import com.ellebex.toro.account.presentation.ui.StartPageHandler;
import com.ellebex.toro.common.presentation.ui.LabelWithLinebreaks;
import com.ellebex.toro.util.client.LoggingUtil;
import com.google.gwt.user.client.ui.AttachDetachException;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.presentation.client.ClientFactory;

public class FourOhFourWidget extends FlowPanel {

    public FourOhFourWidget(final ClientFactory clientFactory) {
        super();
        addStyleName("error-page");

        final HTML message = new HTML(clientFactory.localizedMessages().basicConstantsOld().invalidLink());
        message.addStyleName("error-message");

        add(message);
        final Hyperlink toStartPage = new Hyperlink(
        	clientFactory.localizedMessages().basicConstantsOld().toStartPage(),
        	StartPageHandler.token());

        toStartPage.setTargetHistoryToken(StartPageHandler.token());
        add(toStartPage);
    }

    public FourOhFourWidget(final ClientFactory clientFactory, final Throwable errorCause) {
        this(clientFactory);
        final Label label = new LabelWithLinebreaks(getErrorMessage(errorCause, false));
        // The "hidden" style keeps the error details in the page while styling them as hidden.
        label.addStyleName("error-message hidden");
        add(label);
        LoggingUtil.error(this, getErrorMessage(errorCause, true), errorCause);
    }

    /**
     * Starts each level with a newline and recurses into every cause of an AttachDetachException,
     * so a message "a" with causes "b" and "c" yields "\na\nb\nc"; a null message appends "null",
     * and withName prefixes the Class's toString and a colon.
     */
    private String getErrorMessage(final Throwable errorCause, final boolean withName) {
        final StringBuilder error = new StringBuilder("\n");
        if (withName) {
            error.append(errorCause.getClass()).append(":");
        }
        error.append(errorCause.getMessage());
        if (errorCause instanceof AttachDetachException) {
            for (final Throwable t : ((AttachDetachException) errorCause).getCauses()) {
                error.append(getErrorMessage(t, withName));
            }
        }
        return error.toString();
    }
}
