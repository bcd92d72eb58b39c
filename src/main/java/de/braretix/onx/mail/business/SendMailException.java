/*
 * Checked exception naming the addresses a mail failed to reach. The addresses are kept as an
 * immutable copy and are also appended to the message.
 */
package de.braretix.onx.mail.business;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * A mail could not be sent to some recipients.
 */
public class SendMailException extends Exception {

    private static final long serialVersionUID = 1L;

    private final ImmutableList<String> _recipients;

    public SendMailException(final String message, final Collection<String> recipients) {
        // The message ends with the list's string form; for example, message "failed" with
        // recipients ["x", "y"] reads "failed: [x, y]".
        super(message + ": " + recipients);
        _recipients = ImmutableList.copyOf(recipients);
    }

    public SendMailException(final String message, final Collection<String> recipients, final Throwable cause) {
        super(message + ": " + recipients, cause);
        _recipients = ImmutableList.copyOf(recipients);
    }

    /**
     * Addresses the mail was not sent to.
     */
    @Nonnull
    public ImmutableList<String> getRecipients() {
        return _recipients;
    }
}
